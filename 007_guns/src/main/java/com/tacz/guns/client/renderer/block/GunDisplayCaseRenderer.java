/*
 * Draws the guns placed in a display case's sixteen cells, a four-by-four grid on its facing side,
 * plus a translucent preview of the held item over the empty cell the crosshair points at. For
 * each filled cell, render first offers the slot to DisplayGunMeshGroup.tryRender and draws the
 * stack itself only when that declines. The placement preview always goes through the BER path.
 * Stored items and the preview share renderCaseItem and DisplayItemTransforms, so a ghost appears
 * exactly where the placed gun would.
 */
package com.tacz.guns.client.renderer.block;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.block.GunDisplayCaseBlock;
import com.tacz.guns.block.GunDisplayCaseSlotHelper;
import com.tacz.guns.block.entity.GunDisplayCaseBlockEntity;
import com.tacz.guns.client.renderer.item.DisplayItemRenderContext;
import com.tacz.guns.client.renderer.item.ItemPreviewRenderContext;
import com.tacz.guns.config.client.RenderConfig;
import com.tacz.guns.config.util.GunPegboardItemConfigRead;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 展示柜 BER：渲染 16 个格位上已放置的枪械 ItemStack，并渲染放置预览。
 *
 * <p>与 {@link GunPegboardRenderer} 共用 {@link DisplayItemTransforms}，
 * 确保预览与已放枪械在完全相同的位置/朝向上渲染。
 */
public class GunDisplayCaseRenderer implements BlockEntityRenderer<GunDisplayCaseBlockEntity> {

    /** 物品沿表面法线的深度偏移量，与挂板保持一致。 */
    private static final double ITEM_OFFSET = 0.25;
    /** 放置预览的 alpha 透明度。 */
    private static final float PREVIEW_ALPHA = 0.65f;

    public GunDisplayCaseRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public void render(GunDisplayCaseBlockEntity be, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int combinedLight, int combinedOverlay) {
        // Every cell of the case faces the same direction, so it is read once from the block
        // state.
        Direction facing = be.getBlockState().getValue(GunDisplayCaseBlock.FACING);

        // 启用 VBO 时由 DisplayGunMeshGroup 绘制网格；tryRender 返回 false 时回退为下方 BER 渲染。
        com.tacz.guns.client.renderer.block.DisplayGunMeshGroup.MovingDisplay movingDisplay =
                com.tacz.guns.client.renderer.block.DisplayGunMeshGroup.movingDisplay(
                        be, partialTick, displayItemLight(), combinedOverlay);
        for (int slot = 0; slot < 16; slot++) {
            ItemStack stack = be.getItem(slot);
            if (stack.isEmpty()) {
                continue;
            }

            // Empty cells are skipped before tryRender, so no mesh slot is registered for them.
            if (com.tacz.guns.client.renderer.block.DisplayGunMeshGroup.tryRender(
                    be, slot, combinedOverlay, movingDisplay)) {
                continue;
            }

            // Slots 0 to 15 map row-major onto a 4x4 grid. Slot 6 gives row 1 and col 2, so
            // offsetX is 2.5/4 - 0.5 = 0.125 and offsetY is 1.5/4 - 0.5 = -0.125.
            int row = slot / 4;
            int col = slot % 4;
            double offsetX = (col + 0.5) / 4.0 - 0.5;
            double offsetY = (row + 0.5) / 4.0 - 0.5;
            renderCaseItem(stack, be.getLevel(), facing, offsetX, offsetY,
                    be.getRotation(slot), poseStack, buffer,
                    displayItemLight(), combinedOverlay, 1.0f);
        }

        // Drawn after the stored items, each time the BER runs.
        renderPlacementPreview(be, poseStack, buffer, combinedLight, combinedOverlay);
    }

    private static void renderPlacementPreview(GunDisplayCaseBlockEntity be, PoseStack poseStack,
                                                MultiBufferSource buffer, int combinedLight,
                                                int combinedOverlay) {
        // Locked cases show no preview.
        if (be.getBlockState().getValue(GunDisplayCaseBlock.LOCKED)) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        Level level = be.getLevel();
        // There is no preview without a local player or level, or while the player sneaks.
        if (player == null || level == null || player.isShiftKeyDown()) {
            return;
        }
        if (!(mc.hitResult instanceof BlockHitResult hitResult) || hitResult.getType() != HitResult.Type.BLOCK) {
            return;
        }
        BlockPos pos = be.getBlockPos();
        // Only the case under the crosshair shows a preview; every other case in view returns
        // here.
        if (!hitResult.getBlockPos().equals(pos)) {
            return;
        }
        ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
        if (held.isEmpty() || !GunPegboardItemConfigRead.canPlace(held)) {
            return;
        }
        // A negative slot means the hit point is not on any cell.
        int slot = GunDisplayCaseSlotHelper.getSlot(be.getBlockState(), pos, hitResult.getLocation());
        if (slot < 0) {
            return;
        }
        // Occupied cells get no ghost.
        if (!be.getItem(slot).isEmpty()) {
            return;
        }
        int row = slot / 4;
        int col = slot % 4;
        double offsetX = (col + 0.5) / 4.0 - 0.5;
        double offsetY = (row + 0.5) / 4.0 - 0.5;
        Direction facing = be.getBlockState().getValue(GunDisplayCaseBlock.FACING);
        // A one-item copy keeps the player's held stack unchanged.
        ItemStack previewStack = held.copy();
        previewStack.setCount(1);
        // Rotation 0 draws the ghost in the default orientation, and an alpha below 1 selects the
        // translucent path.
        renderCaseItem(previewStack, level, facing, offsetX, offsetY,
                0, poseStack, buffer, displayItemLight(), combinedOverlay, PREVIEW_ALPHA);
    }

    private static void renderCaseItem(ItemStack stack, Level level, Direction facing,
                                        double offsetX, double offsetY, int rotation,
                                        PoseStack poseStack, MultiBufferSource buffer,
                                        int combinedLight, int combinedOverlay, float alpha) {
        poseStack.pushPose();
        DisplayItemTransforms.apply(poseStack, facing, offsetX, offsetY, ITEM_OFFSET, rotation);
        // Any alpha below 1 is a preview: blending is enabled, and the alpha is passed to both the
        // shader colour and the preview context.
        boolean preview = alpha < 1.0f;
        if (preview) {
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, alpha);
            ItemPreviewRenderContext.setAlpha(alpha);
        }
        // Previews pass NO_OVERLAY, so only stored items receive the caller's overlay.
        DisplayItemRenderContext.render(() -> Minecraft.getInstance().getItemRenderer().renderStatic(
                stack, ItemDisplayContext.FIXED, combinedLight,
                preview ? OverlayTexture.NO_OVERLAY : combinedOverlay,
                poseStack, buffer, level, 0));
        // Global render state is reset to opaque so that later draws in the frame do not inherit
        // the ghost's transparency.
        if (preview) {
            ItemPreviewRenderContext.setAlpha(1.0f);
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
            RenderSystem.disableBlend();
        }
        // Popping restores the caller's pose, which the next cell's transform relies on.
        poseStack.popPose();
    }

    /**
     * 展示柜中的展示件始终以满亮度渲染，避免阴影盖住枪械。
     */
    private static int displayItemLight() {
        return LightTexture.pack(15, 15);
    }

    public int getViewDistance() {
        return RenderConfig.TARGET_RENDER_DISTANCE.get();
    }

    /** 始终允许在视锥之外渲染。 */
    @Override
    public boolean shouldRenderOffScreen(GunDisplayCaseBlockEntity blockEntity) {
        return true;
    }

    /** 按方块中心到相机的距离裁剪。 */
    @Override
    public boolean shouldRender(GunDisplayCaseBlockEntity blockEntity, Vec3 cameraPos) {
        // closerThan is a strict comparison, so with a view distance of 64 a case exactly 64
        // blocks away is not rendered.
        return Vec3.atCenterOf(blockEntity.getBlockPos()).closerThan(cameraPos, this.getViewDistance());
    }

    /** 展柜的展示渲染包围盒，由方块实体提供。 */
    @Override
    public AABB getRenderBoundingBox(GunDisplayCaseBlockEntity blockEntity) {
        return blockEntity.getDisplayRenderBoundingBox();
    }
}
