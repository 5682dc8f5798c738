/*
 * Draws the items held in display racks, covering gun pegboards and display cases, in two phases.
 * extractRenderState copies each filled slot's grid index, facing, rotation and resolved item
 * model into a State. submit then places every slot on a 4x4 grid of the facing side using only
 * that snapshot. When the local player aims at an empty slot while holding an item that can be
 * placed, that slot gets a one-item copy of the held stack, drawn through a preview collector.
 * During a world flash frame, surface light is also submitted and slot light is worked out per
 * facing plane.
 */
package com.tacz.guns.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.tacz.guns.block.GunDisplayCaseBlock;
import com.tacz.guns.block.GunDisplayCaseSlotHelper;
import com.tacz.guns.block.GunPegboardSlotHelper;
import com.tacz.guns.block.entity.DisplayRackBlockEntity;
import com.tacz.guns.block.entity.GunPegboardBlockEntity;
import com.tacz.guns.client.render.light.RackSurfaceLight;
import com.tacz.guns.client.render.light.WorldFlashFrame;
import com.tacz.guns.config.client.RenderConfig;
import com.tacz.guns.config.util.GunPegboardItemConfigRead;
import com.tacz.guns.item.GunPegboardItem;
import com.tacz.guns.util.IlluminatedLights;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class DisplayRackRenderer<T extends DisplayRackBlockEntity>
        implements BlockEntityRenderer<T, DisplayRackRenderer.State> {
    public DisplayRackRenderer(BlockEntityRendererProvider.Context context) {
    }

    /**
     * The index is reduced modulo 16 to a cell of the 4x4 grid, and rotation counts 45-degree
     * steps about the face normal.
     */
    private record Slot(int index, Direction facing, int rotation, ItemStackRenderState item, boolean preview) {}

    public static class State extends BlockEntityRenderState {
        private final List<Slot> slots = new ArrayList<>();
        private boolean glowing;
        private BlockState modelState;
        /**
         * Stays -1 for racks that are not pegboards.
         */
        private int dye;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(T rack, State state, float partialTick, Vec3 cameraPos,
                                   ModelFeatureRenderer.CrumblingOverlay overlay) {
        BlockEntityRenderState.extractBase(rack, state, overlay);
        // Clearing drops any slots left from an earlier extraction into the same state before
        // refilling.
        state.slots.clear();
        state.glowing = rack.isGlowing();
        state.modelState = rack.getBlockState();
        state.dye = rack instanceof GunPegboardBlockEntity board ? board.getColor() : -1;
        Level itemLevel = rack.getLevel();
        // Without a level no item models are resolved, so submit sees an empty slot list.
        if (itemLevel == null) {
            return;
        }
        Minecraft client = Minecraft.getInstance();
        ItemModelResolver resolver = client.getItemModelResolver();
        // The empty slot the player is aiming at shows a preview of the held item
        int preview = previewSlot(rack, client.player, client.hitResult);
        for (int i = 0; i < rack.slotCount(); i++) {
            ItemStack stack = rack.getItem(i);
            if (i == preview) {
                // previewSlot only returns a slot index when the player is non-null, so the player
                // is always present on this branch.
                stack = client.player.getMainHandItem().copyWithCount(1);
            } else if (stack.isEmpty()) {
                continue;
            }
            ItemStackRenderState itemState = new ItemStackRenderState();
            resolver.updateForTopItem(itemState, stack, ItemDisplayContext.FIXED, itemLevel, null, i);
            // For example, slot 17 maps to grid cell 1, and its facing is looked up per slot.
            state.slots.add(new Slot(i % 16, rack.getSlotFacing(rack.getBlockState(), i), rack.getRotation(i), itemState, i == preview));
        }
    }

    /**
     * Returns -1 unless a living, building, non-spectating, non-sneaking player targets this
     * rack's block with a placeable main-hand item. Display cases also refuse when locked or when
     * the player holds the case block itself. Pegboards refuse a debug stick or a pegboard item.
     * The slot comes from where on the block the hit landed.
     */
    public static int previewSlot(DisplayRackBlockEntity rack, Player player, HitResult hit) {
        if (player == null || !player.isAlive() || !player.mayBuild() || player.isSpectator() || player.isShiftKeyDown()
                || !(hit instanceof BlockHitResult block) || hit.getType() != HitResult.Type.BLOCK
                || !rack.getBlockPos().equals(block.getBlockPos())
                || !GunPegboardItemConfigRead.canPlace(player.getMainHandItem())) {
            return -1;
        }
        BlockState state = rack.getBlockState();
        int slot;
        if (state.getBlock() instanceof GunDisplayCaseBlock) {
            if (player.getMainHandItem().is(state.getBlock().asItem())
                    || state.getValue(GunDisplayCaseBlock.LOCKED)) {
                return -1;
            }
            slot = GunDisplayCaseSlotHelper.getSlot(state, rack.getBlockPos(), block.getLocation());
        } else {
            ItemStack held = player.getMainHandItem();
            if (held.is(Items.DEBUG_STICK) || held.getItem() instanceof GunPegboardItem) {
                return -1;
            }
            slot = GunPegboardSlotHelper.getSlot(state, rack.getBlockPos(), block.getLocation());
        }
        // If the helper finds slot 5 but slot 5 is filled, no preview is shown.
        return slot >= 0 && rack.getItem(slot).isEmpty() ? slot : -1;
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector,
                       CameraRenderState camera) {
        // Glowing racks keep full brightness and are never relit by the flash.
        int light = state.glowing ? IlluminatedLights.FULL_BRIGHT : state.lightCoords;
        WorldFlashFrame flash = WorldFlashFrame.current();
        if (flash != null) {
            RackSurfaceLight.submit(flash, state.modelState, state.blockPos, state.dye, camera.pos, poseStack, collector);
        }
        Direction plane = null;
        for (Slot slot : state.slots) {
            // Light is recomputed only when the facing changes from the previous slot. Because
            // plane starts null, the first slot always computes it.
            if (flash != null && !state.glowing && slot.facing != plane) {
                light = flash.rackSlotLight(state.lightCoords, state.blockPos, slot.facing);
                plane = slot.facing;
            }
            poseStack.pushPose();
            poseStack.translate(0.5, 0.5, 0.5);
            // A 2D data value of 0 gives 180 degrees, and a value of 2 gives 0.
            poseStack.rotate(Axis.YP.rotationDegrees(180 - slot.facing.get2DDataValue() * 90));
            // Index 6 is column 2 and row 1, giving x = 2.5/4 - 0.5 = 0.125 and y = 1.5/4 - 0.5 =
            // -0.125. The z of 0.25 moves items a quarter block toward the face.
            poseStack.translate((slot.index % 4 + 0.5) / 4.0 - 0.5, (slot.index / 4 + 0.5) / 4.0 - 0.5, 0.25);
            poseStack.rotate(Axis.ZP.rotationDegrees(slot.rotation * 45));
            poseStack.scale(0.5F, 0.5F, 0.5F);
            slot.item.submit(poseStack, slot.preview ? new RackPreviewCollector(collector) : collector,
                    light, OverlayTexture.NO_OVERLAY, 0);
            // Popping restores the block-origin pose, so each slot's transforms start fresh.
            poseStack.popPose();
        }
    }

    public int getViewDistance() {
        return RenderConfig.TARGET_RENDER_DISTANCE.get();
    }

    public boolean shouldRenderOffScreen() {
        return true;
    }
}
