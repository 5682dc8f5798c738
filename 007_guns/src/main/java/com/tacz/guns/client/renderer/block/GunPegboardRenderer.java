/*
 * Draws the items hung on a gun pegboard and a translucent ghost of the held item over the empty
 * slot under the crosshair. There are 32 slots: each slot's facing comes from
 * GunPegboardSlotHelper, and its cell is the slot number mod 16. render offers each filled slot to
 * DisplayGunMeshGroup.tryRender and draws the stack itself only when that declines, while the
 * preview always takes the BER path. Stored items and the preview both go through
 * renderPegboardItem and DisplayItemTransforms with the same facing, offsets and light rules, so
 * the ghost matches where the item will hang.
 */
package com.tacz.guns.client.renderer.block;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.block.GunPegboardBlock;
import com.tacz.guns.block.GunPegboardSlotHelper;
import com.tacz.guns.block.entity.GunPegboardBlockEntity;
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
 * 挂枪板 {@link net.minecraft.client.renderer.blockentity.BlockEntityRenderer}：
 * 将 BE 内容以 {@link ItemStack} 渲染为挂在附着表面上的物品，
 * 与预览渲染共用 {@link DisplayItemTransforms} 逻辑，使放置与渲染位置一致。
 *
 * <p>放置预览：当准星指向挂枪板且主手有可放置物品时，
 * 在空槽位上以 {@code Alpha = 0.65} 渲染半透明 ghost 物品，显示将要放入的槽位。
 */
public class GunPegboardRenderer implements BlockEntityRenderer<GunPegboardBlockEntity> {

    /** 枪械应从槽位表面悬浮的深度。 */
    private static final double ITEM_FRAME_ITEM_OFFSET = 0.25;

    /** 准星 ghost 预览物品的 Alpha。 */
    private static final float PREVIEW_ALPHA = 0.65f;

    public GunPegboardRenderer(BlockEntityRendererProvider.Context ctx) {
        // 不要缓存 ItemRenderer；通过 Minecraft.getInstance() 获取，
        // 资源重载时始终获取最新版本实例。
    }

    @Override
    public void render(GunPegboardBlockEntity blockEntity, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int combinedLight, int combinedOverlay) {
        // Unlike the case, the carrier pose keeps the block's combined light, since pegboards are
        // fully lit only when glowing.
        com.tacz.guns.client.renderer.block.DisplayGunMeshGroup.MovingDisplay movingDisplay =
                com.tacz.guns.client.renderer.block.DisplayGunMeshGroup.movingDisplay(
                        blockEntity, partialTick, combinedLight, combinedOverlay);
        for (int slot = 0; slot < 32; slot++) {
            ItemStack stack = blockEntity.getItem(slot);
            if (stack.isEmpty()) {
                continue;
            }

            // A true return means the mesh group draws this slot, so the BER skips it.
            if (com.tacz.guns.client.renderer.block.DisplayGunMeshGroup.tryRender(
                    blockEntity, slot, combinedOverlay, movingDisplay)) {
                continue;
            }

            // Facing depends on the slot, so it is looked up for each slot.
            Direction facing = GunPegboardSlotHelper.getSlotFacing(blockEntity.getBlockState(), slot);
            // Slots 16 to 31 reuse the same 4x4 cells as slots 0 to 15. Slot 21 gives cell 5,
            // which is row 1 and col 1, so both offsets are -0.125.
            int slotInFace = slot % 16;
            int row = slotInFace / 4;
            int col = slotInFace % 4;
            double offsetX = (col + 0.5) / 4.0 - 0.5;
            double offsetY = (row + 0.5) / 4.0 - 0.5;
            // Glowing boards draw at full block and sky light; otherwise the world light passed in
            // is used.
            int itemLight = isGlowing(blockEntity) ? LightTexture.pack(15, 15) : combinedLight;

            renderPegboardItem(stack, blockEntity.getLevel(), facing, offsetX, offsetY,
                    blockEntity.getRotation(slot), poseStack, buffer, itemLight, combinedOverlay, 1.0f);
        }

        renderPlacementPreview(blockEntity, poseStack, buffer, combinedLight, combinedOverlay);
    }

    /**
     * 当玩家指向挂枪板的空槽位时，以半透明（alpha = 0.65）渲染手持物品 ghost，
     * 以预览玩家将放置在哪个确切槽位。
     */
    private static void renderPlacementPreview(GunPegboardBlockEntity blockEntity, PoseStack poseStack,
                                                MultiBufferSource buffer, int combinedLight, int combinedOverlay) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        Level level = blockEntity.getLevel();
        // There is no preview without a local player or level, or while the player sneaks.
        if (player == null || level == null || player.isShiftKeyDown()) {
            return;
        }
        if (!(mc.hitResult instanceof BlockHitResult hitResult) || hitResult.getType() != HitResult.Type.BLOCK) {
            return;
        }
        BlockPos pos = blockEntity.getBlockPos();
        // Only the board under the crosshair shows a preview; every other visible board returns
        // here.
        if (!hitResult.getBlockPos().equals(pos)) {
            return;
        }

        ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
        if (held.isEmpty() || !GunPegboardItemConfigRead.canPlace(held)) {
            return;
        }

        // A negative slot means the hit point misses every slot.
        int slot = GunPegboardSlotHelper.getSlot(blockEntity.getBlockState(), pos, hitResult.getLocation());
        if (slot < 0) {
            return;
        }
        // Occupied slots get no ghost.
        if (!blockEntity.getItem(slot).isEmpty()) {
            return;
        }

        Direction facing = GunPegboardSlotHelper.getSlotFacing(blockEntity.getBlockState(), slot);
        int slotInFace = slot % 16;
        int row = slotInFace / 4;
        int col = slotInFace % 4;
        double offsetX = (col + 0.5) / 4.0 - 0.5;
        double offsetY = (row + 0.5) / 4.0 - 0.5;
        // The ghost uses the same light choice as a stored item in that slot.
        int itemLight = isGlowing(blockEntity) ? LightTexture.pack(15, 15) : combinedLight;

        // A one-item copy keeps the player's held stack unchanged.
        ItemStack previewStack = held.copy();
        previewStack.setCount(1);

        // Rotation 0 draws the ghost in the default orientation, and PREVIEW_ALPHA below 1 selects
        // the translucent path.
        renderPegboardItem(previewStack, level, facing, offsetX, offsetY,
                0, poseStack, buffer, itemLight, combinedOverlay, PREVIEW_ALPHA);
    }

    /**
     * 在挂枪板槽位变换下，以 {@link ItemDisplayContext#FIXED} 渲染单个 {@link ItemStack}。
     * 当 {@code alpha < 1.0} 时，该物品渲染为半透明 ghost。
     */
    private static void renderPegboardItem(ItemStack stack, Level level, Direction winding,
                                            double offsetX, double offsetY, int rotation,
                                            PoseStack poseStack, MultiBufferSource buffer,
                                            int combinedLight, int combinedOverlay, float alpha) {
        poseStack.pushPose();
        DisplayItemTransforms.apply(poseStack, winding, offsetX, offsetY, ITEM_FRAME_ITEM_OFFSET, rotation);

        // An alpha below 1 switches on blending and passes the alpha to both the shader colour and
        // the preview context.
        boolean preview = alpha < 1.0f;
        if (preview) {
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, alpha);
            ItemPreviewRenderContext.setAlpha(alpha);
        }
        // Previews use NO_OVERLAY, so only stored items receive the caller's overlay.
        DisplayItemRenderContext.render(() -> Minecraft.getInstance().getItemRenderer().renderStatic(
                stack, ItemDisplayContext.FIXED, combinedLight,
                preview ? OverlayTexture.NO_OVERLAY : combinedOverlay,
                poseStack, buffer, level, 0));
        // Blend, shader colour and preview alpha are reset so that nothing drawn later inherits
        // the ghost's transparency.
        if (preview) {
            ItemPreviewRenderContext.setAlpha(1.0f);
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
            RenderSystem.disableBlend();
        }

        // Popping restores the caller's pose, which the next slot's transform relies on.
        poseStack.popPose();
    }

    private static boolean isGlowing(GunPegboardBlockEntity blockEntity) {
        // Glow comes from the block type, so a block that is not a GunPegboardBlock never counts
        // as glowing.
        return blockEntity.getBlockState().getBlock() instanceof GunPegboardBlock block && block.isGlowing();
    }

    public int getViewDistance() {
        return RenderConfig.TARGET_RENDER_DISTANCE.get();
    }

    /** 始终允许在视锥之外渲染。 */
    @Override
    public boolean shouldRenderOffScreen(GunPegboardBlockEntity blockEntity) {
        return true;
    }

    /** 按方块中心到相机的距离裁剪。 */
    @Override
    public boolean shouldRender(GunPegboardBlockEntity blockEntity, Vec3 cameraPos) {
        // closerThan is strict, so a board exactly at the view distance is culled.
        return Vec3.atCenterOf(blockEntity.getBlockPos()).closerThan(cameraPos, this.getViewDistance());
    }

    /** 挂枪板的展示渲染包围盒，由方块实体提供。 */
    @Override
    public AABB getRenderBoundingBox(GunPegboardBlockEntity blockEntity) {
        return blockEntity.getDisplayRenderBoundingBox();
    }
}
