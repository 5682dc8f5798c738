/*
 * Draws up to 32 items hung on a gun pegboard, then a translucent preview of the held item over
 * the empty slot being aimed at. Slots 0 to 15 and 16 to 31 share the same 4 by 4 grid positions
 * and differ only in the facing that GunPegboardSlotHelper.getSlotFacing returns. Slots declined
 * by DisplayGunMeshGroup.tryRender are positioned by DisplayItemTransforms and drawn through
 * DisplayItemRenderContext. Light is forced to a fixed value while the block is glowing. Unlike
 * the display case, the preview has no lock check.
 */
package com.tacz.guns.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.block.GunPegboardBlock;
import com.tacz.guns.block.GunPegboardSlotHelper;
import com.tacz.guns.block.entity.GunPegboardBlockEntity;
import com.tacz.guns.client.renderer.item.DisplayItemRenderContext;
import com.tacz.guns.config.client.RenderConfig;
import com.tacz.guns.config.util.GunPegboardItemConfigRead;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class GunPegboardRenderer implements BlockEntityRenderer<GunPegboardBlockEntity> {
    /**
     * Offset along the slot facing's rotated local Z axis at which each hung item sits.
     */
    private static final double ITEM_FRAME_ITEM_OFFSET = 0.25;
    /**
     * Preview alpha; any value under 1.0 takes the blended branch of renderPegboardItem.
     */
    private static final float PREVIEW_ALPHA = 0.65f;

    public GunPegboardRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(GunPegboardBlockEntity blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        for (int slot = 0; slot < 32; slot++) {
            ItemStack stack = blockEntity.getItem(slot);
            if (stack.m_41619_()) {
                continue;
            }
            // When tryRender returns true the slot belongs to DisplayGunMeshGroup and is skipped
            // here.
            if (DisplayGunMeshGroup.tryRender(blockEntity, slot, packedOverlay)) {
                continue;
            }
            // Facing is looked up per slot rather than once per block.
            Direction facing = GunPegboardSlotHelper.getSlotFacing(blockEntity.m_58900_(), slot);

            // slot % 16 folds the second half onto the first. Slot 22 gives 22 % 16 = 6, so row 1
            // and col 2, then x = 0.125 and y = -0.125, the same spot as slot 6 but with its own
            // facing.
            int row = slot % 16 / 4;
            int col = slot % 4;
            double x = (col + 0.5) / 4 - 0.5;
            double y = (row + 0.5) / 4 - 0.5;

            // A glowing board lights items with the fixed value from m_109885_(15, 15); otherwise
            // the block's own packedLight is used.
            int itemLight = isGlowing(blockEntity) ? LightTexture.m_109885_(15, 15) : packedLight;
            renderPegboardItem(stack, blockEntity.m_58904_(), facing, x, y, blockEntity.getRotation(slot), poseStack, buffer, itemLight, packedOverlay, 1.0F);
        }
        renderPlacementPreview(blockEntity, poseStack, buffer, packedLight, packedOverlay);
    }

    private static void renderPlacementPreview(GunPegboardBlockEntity blockEntity, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // Preview the held item in the targeted empty slot; no preview while sneaking.
        net.minecraft.client.Minecraft minecraft = net.minecraft.client.Minecraft.m_91087_();
        net.minecraft.client.player.LocalPlayer player = minecraft.f_91074_;
        Level level = blockEntity.m_58904_();
        // Nothing is previewed without a local player and level, while sneaking, or when the
        // crosshair is not on a block.
        if (player == null || level == null || player.m_6144_() || !(minecraft.f_91077_ instanceof BlockHitResult hit) || hit.m_6662_() != net.minecraft.world.phys.HitResult.Type.BLOCK) {
            return;
        }
        BlockPos pos = blockEntity.m_58899_();
        if (!hit.m_82425_().equals(pos)) {
            return;
        }
        ItemStack held = player.m_21120_(net.minecraft.world.InteractionHand.MAIN_HAND);
        if (held.m_41619_() || !GunPegboardItemConfigRead.canPlace(held)) {
            return;
        }
        // The hit point decides the slot. A negative result or a slot that already holds an item
        // ends the preview.
        int slot = GunPegboardSlotHelper.getSlot(blockEntity.m_58900_(), pos, hit.m_82450_());
        if (slot < 0 || !blockEntity.getItem(slot).m_41619_()) {
            return;
        }
        Direction facing = GunPegboardSlotHelper.getSlotFacing(blockEntity.m_58900_(), slot);
        int row = slot % 16 / 4;
        int col = slot % 4;
        double x = (col + 0.5) / 4 - 0.5;
        double y = (row + 0.5) / 4 - 0.5;
        // Uses the same light choice as stored items so the preview matches what will be placed.
        int itemLight = isGlowing(blockEntity) ? LightTexture.m_109885_(15, 15) : packedLight;
        ItemStack preview = held.m_41777_();
        preview.m_41764_(1);
        // The preview is drawn with rotation 0 and the overlay replaced inside renderPegboardItem.
        renderPegboardItem(preview, level, facing, x, y, 0, poseStack, buffer, itemLight, packedOverlay, PREVIEW_ALPHA);
    }

    private static void renderPegboardItem(ItemStack stack, Level level, Direction facing, double x, double y, int rotation, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay, float alpha) {
        poseStack.m_85836_();
        DisplayItemTransforms.apply(poseStack, facing, x, y, ITEM_FRAME_ITEM_OFFSET, rotation);
        // The preview alpha is applied to the shader colour and to ItemPreviewRenderContext for
        // this draw only.
        if (alpha < 1.0F) {
            com.mojang.blaze3d.systems.RenderSystem.enableBlend();
            com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
            com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, alpha);
            com.tacz.guns.client.renderer.item.ItemPreviewRenderContext.setAlpha(alpha);
        }
        DisplayItemRenderContext.render(() ->
                net.minecraft.client.Minecraft.m_91087_().m_91291_().m_269128_(
                        stack,
                        ItemDisplayContext.FIXED,
                        packedLight,
                        alpha < 1.0F ? net.minecraft.client.renderer.texture.OverlayTexture.f_118083_ : packedOverlay,
                        poseStack,
                        buffer,
                        level,
                        0));
        // Shader colour, preview alpha and blending are reset after the draw so the next item
        // renders opaque.
        if (alpha < 1.0F) {
            com.tacz.guns.client.renderer.item.ItemPreviewRenderContext.setAlpha(1.0F);
            com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            com.mojang.blaze3d.systems.RenderSystem.disableBlend();
        }
        poseStack.m_85849_();
    }

    private static boolean isGlowing(GunPegboardBlockEntity blockEntity) {
        // Reads the flag from the current block state's GunPegboardBlock. Any other block counts
        // as not glowing.
        return blockEntity.m_58900_().m_60734_() instanceof GunPegboardBlock pegboard && pegboard.isGlowing();
    }

    @Override
    public int m_142163_() {
        return RenderConfig.TARGET_RENDER_DISTANCE.get();
    }

    @Override
    public boolean m_5932_(GunPegboardBlockEntity blockEntity) {
        return true;
    }

    @Override
    public boolean m_142756_(GunPegboardBlockEntity blockEntity, Vec3 cameraPos) {
        // Distance is measured from the result of Vec3.m_82512_ for the block position, using the
        // same configured value as m_142163_.
        return Vec3.m_82512_(blockEntity.m_58899_()).m_82509_(cameraPos, this.m_142163_());
    }
}
