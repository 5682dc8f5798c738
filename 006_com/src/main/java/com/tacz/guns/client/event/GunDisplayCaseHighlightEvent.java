/*
 * Draws wireframe slot boxes on gun display cases that are not locked, as part of block highlight
 * rendering. When the camera entity's m_6144_() is true, it outlines in red each slot of 16 that
 * holds an item. Otherwise it outlines only the slot under the hit point: red if that slot holds
 * an item, yellow if it is empty. Slot boxes come from GunDisplayCaseSlotHelper in world
 * coordinates, are moved to be relative to the camera, and are drawn with this file's own line
 * render type. Other blocks and locked cases return without drawing anything.
 */
package com.tacz.guns.client.event;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.tacz.guns.block.GunDisplayCaseBlock;
import com.tacz.guns.block.GunDisplayCaseSlotHelper;
import com.tacz.guns.block.entity.GunDisplayCaseBlockEntity;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHighlightEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(Dist.CLIENT)
public class GunDisplayCaseHighlightEvent {

    @SubscribeEvent
    public static void onRenderBlockHighlight(RenderHighlightEvent.Block event) {
        BlockHitResult hitResult = event.getTarget();
        BlockPos pos = hitResult.m_82425_();
        Camera camera = event.getCamera();
        Entity entity = camera.m_90592_();
        Level world = entity.m_9236_();
        BlockState blockState = world.m_8055_(pos);
        // A locked case gets no slot boxes at all, whatever the player is doing.
        if (!(blockState.m_60734_() instanceof GunDisplayCaseBlock) || blockState.m_61143_(GunDisplayCaseBlock.LOCKED)) {
            return;
        }

        BlockEntity blockEntity = world.m_7702_(pos);
        // Null when the position has no block entity or one of another type. The aimed path then
        // treats the slot as empty, and the occupied path draws nothing.
        GunDisplayCaseBlockEntity displayCase = blockEntity instanceof GunDisplayCaseBlockEntity
            ? (GunDisplayCaseBlockEntity) blockEntity : null;
        if (entity.m_6144_()) {
            renderOccupiedSlots(event, blockState, pos, displayCase);
            return;
        }

        renderAimedSlot(event, blockState, pos, hitResult, displayCase);
    }

    private static void renderAimedSlot(RenderHighlightEvent.Block event, BlockState blockState, BlockPos pos,
            BlockHitResult hitResult, GunDisplayCaseBlockEntity displayCase) {
        // The helper maps the exact hit location to a slot index. A negative result means no slot
        // was hit, and nothing is drawn.
        int slot = GunDisplayCaseSlotHelper.getSlot(blockState, pos, hitResult.m_82450_());
        if (slot < 0) {
            return;
        }

        boolean occupied = displayCase != null && !displayCase.getItem(slot).m_41619_();
        // Red stays 1 and blue 0 in both cases, so only green changes: 0 gives a red box for a
        // filled slot, 1 gives a yellow box for an empty one.
        renderSlotBox(event, blockState, pos, slot, occupied ? 1.0F : 1.0F, occupied ? 0.0F : 1.0F, 0.0F);
    }

    private static void renderOccupiedSlots(RenderHighlightEvent.Block event, BlockState blockState, BlockPos pos,
            GunDisplayCaseBlockEntity displayCase) {
        if (displayCase == null) {
            return;
        }

        // Checks indexes 0 to 15, so getItem must accept each of them. Empty slots are skipped.
        for (int slot = 0; slot < 16; slot++) {
            if (!displayCase.getItem(slot).m_41619_()) {
                renderSlotBox(event, blockState, pos, slot, 1.0F, 0.0F, 0.0F);
            }
        }
    }

    private static void renderSlotBox(RenderHighlightEvent.Block event, BlockState blockState, BlockPos pos,
            int slot, float red, float green, float blue) {
        Vec3 cameraPos = event.getCamera().m_90583_();
        // Moves the box by the negated camera position, because the pose stack draws relative to
        // the camera. For example, world x 100.2 with camera x 98.0 becomes 2.2.
        AABB box = GunDisplayCaseSlotHelper.getSlotAabb(blockState, pos, slot)
                .m_82386_(-cameraPos.f_82479_, -cameraPos.f_82480_, -cameraPos.f_82481_);
        VertexConsumer lines = event.getMultiBufferSource()
                .m_6299_(DisplayCaseHighlightRenderType.getLines());
        // Alpha is fixed at 1, so colour is the only difference between box kinds.
        LevelRenderer.m_109646_(event.getPoseStack(), lines, box, red, green, blue, 1.0F);
    }

    /**
     * Static holder for the shared line render type. Its private constructor is never called in
     * this code.
     */
    private static class DisplayCaseHighlightRenderType extends RenderStateShard {
        /**
         * Built once when the class loads and reused for every box this file draws. The first
         * argument is the name the type is registered under.
         */
        private static final RenderType LINES_NO_DEPTH = RenderType.m_173215_(
                "tacz_display_case_highlight",
                DefaultVertexFormat.f_166851_,
                VertexFormat.Mode.LINES,
                256,
                false,
                false,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(RenderType.f_173095_)
                        .m_110673_(RenderType.f_110130_)
                        .m_110669_(RenderType.f_110119_)
                        .m_110663_(RenderType.f_110111_)
                        .m_110687_(RenderType.f_110115_)
                        .m_110661_(RenderType.f_110110_)
                        .m_110691_(false));

        private DisplayCaseHighlightRenderType(String name, Runnable setupState, Runnable clearState) {
            super(name, setupState, clearState);
        }

        private static RenderType getLines() {
            return LINES_NO_DEPTH;
        }
    }
}
