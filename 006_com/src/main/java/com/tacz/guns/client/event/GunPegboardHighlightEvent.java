/*
 * Draws wireframe slot boxes on gun pegboards as part of block highlight rendering. Unlike the
 * display case, this has no lock check. When the camera entity's m_6144_() is true, it outlines in
 * red each of 32 slots that holds an item. Otherwise it outlines only the slot under the hit
 * point: red when filled, yellow when empty. Boxes come from GunPegboardSlotHelper, are moved to
 * camera-relative coordinates, and are drawn with a line render type that only this file builds.
 */
package com.tacz.guns.client.event;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.tacz.guns.block.GunPegboardBlock;
import com.tacz.guns.block.GunPegboardSlotHelper;
import com.tacz.guns.block.entity.GunPegboardBlockEntity;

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
public class GunPegboardHighlightEvent {
    @SubscribeEvent
    public static void onRenderBlockHighlight(RenderHighlightEvent.Block event) {
        BlockHitResult hitResult = event.getTarget();
        BlockPos pos = hitResult.m_82425_();
        Camera camera = event.getCamera();
        Entity entity = camera.m_90592_();
        Level world = entity.m_9236_();
        BlockState blockState = world.m_8055_(pos);
        // Any block that is not a pegboard returns here, so only pegboards get slot boxes.
        if (!(blockState.m_60734_() instanceof GunPegboardBlock)) {
            return;
        }

        BlockEntity blockEntity = world.m_7702_(pos);
        // Null when there is no pegboard block entity at the position. Aimed slots are then drawn
        // as empty, and the occupied view draws nothing.
        GunPegboardBlockEntity pegboard = blockEntity instanceof GunPegboardBlockEntity
            ? (GunPegboardBlockEntity) blockEntity : null;
        if (entity.m_6144_()) {
            renderOccupiedSlots(event, blockState, pos, pegboard);
            return;
        }

        renderAimedSlot(event, blockState, pos, hitResult, pegboard);
    }

    private static void renderAimedSlot(RenderHighlightEvent.Block event, BlockState state, BlockPos pos,
            BlockHitResult hitResult, GunPegboardBlockEntity pegboard) {
        // A negative index means the hit location falls outside every slot, and nothing is drawn.
        int slot = GunPegboardSlotHelper.getSlot(state, pos, hitResult.m_82450_());
        if (slot < 0) {
            return;
        }

        boolean occupied = pegboard != null && !pegboard.getItem(slot).m_41619_();
        // Only green depends on the slot: 0 for a filled slot gives red, 1 for an empty slot gives
        // yellow, with red 1 and blue 0 throughout.
        renderSlotBox(event, state, pos, slot, occupied ? 1.0F : 1.0F, occupied ? 0.0F : 1.0F, 0.0F);
    }

    private static void renderOccupiedSlots(RenderHighlightEvent.Block event, BlockState state, BlockPos pos,
            GunPegboardBlockEntity pegboard) {
        if (pegboard == null) {
            return;
        }

        // Checks indexes 0 to 31, so the block entity must accept each of them in getItem.
        for (int slot = 0; slot < 32; slot++) {
            if (!pegboard.getItem(slot).m_41619_()) {
                renderSlotBox(event, state, pos, slot, 1.0F, 0.0F, 0.0F);
            }
        }
    }

    private static void renderSlotBox(RenderHighlightEvent.Block event, BlockState state, BlockPos pos,
            int slot, float red, float green, float blue) {
        Vec3 cameraPos = event.getCamera().m_90583_();
        // Subtracting the camera position turns the world-space box into the camera-relative space
        // the pose stack uses. For example, y 64.5 with camera y 63.0 becomes 1.5.
        AABB box = GunPegboardSlotHelper.getSlotAabb(state, pos, slot)
                .m_82386_(-cameraPos.f_82479_, -cameraPos.f_82480_, -cameraPos.f_82481_);
        // The same cached render type is requested for every box, so all boxes go to one buffer.
        VertexConsumer lines = event.getMultiBufferSource().m_6299_(PegboardHighlightRenderType.getLines());
        LevelRenderer.m_109646_(event.getPoseStack(), lines, box, red, green, blue, 1.0F);
    }

    /**
     * Holds this file's line render type. The private constructor is never called here.
     */
    private static class PegboardHighlightRenderType extends RenderStateShard {
        /**
         * Created once when the class loads and shared by every call to getLines().
         */
        private static final RenderType LINES_NO_DEPTH = RenderType.m_173215_(
                "tacz_pegboard_highlight",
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

        private PegboardHighlightRenderType(String name, Runnable setupState, Runnable clearState) {
            super(name, setupState, clearState);
        }

        private static RenderType getLines() {
            return LINES_NO_DEPTH;
        }
    }
}
