/*
 * Draws the items stored in a gun display case as a 4 by 4 grid on its face, then a translucent
 * preview of the player's held item over the empty slot being aimed at. Each stored slot is
 * offered first to DisplayGunMeshGroup.tryRender. Only slots it declines go through
 * renderCaseItem, which positions the item with DisplayItemTransforms and runs the item draw
 * inside DisplayItemRenderContext. The preview uses the same path with an alpha below 1, which
 * turns on blending for that single draw.
 */
package com.tacz.guns.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.block.GunDisplayCaseBlock;
import com.tacz.guns.block.GunDisplayCaseSlotHelper;
import com.tacz.guns.block.entity.GunDisplayCaseBlockEntity;
import com.tacz.guns.client.renderer.item.DisplayItemRenderContext;
import com.tacz.guns.config.client.RenderConfig;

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

public class GunDisplayCaseRenderer implements BlockEntityRenderer<GunDisplayCaseBlockEntity> {
    /**
     * Distance along the facing's rotated local Z axis at which every case item sits, passed as
     * the offset to DisplayItemTransforms.
     */
    private static final double ITEM_OFFSET = 0.25;
    /**
     * Any alpha below 1.0 selects the blended branch in renderCaseItem.
     */
    private static final float PREVIEW_ALPHA = 0.65f;

    public GunDisplayCaseRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(GunDisplayCaseBlockEntity blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        Direction facing = blockEntity.m_58900_().m_61143_(GunDisplayCaseBlock.FACING);
        // Slots 0 to 15 map to the grid as row = slot / 4 and col = slot % 4. For slot 6, row 1
        // and col 2 give x = 2.5 / 4 - 0.5 = 0.125 and y = 1.5 / 4 - 0.5 = -0.125, measured from
        // the block centre.
        for (int slot = 0; slot < 16; slot++) {
            ItemStack stack = blockEntity.getItem(slot);
            if (stack.m_41619_()) {
                continue;
            }
            // A true result leaves this slot to DisplayGunMeshGroup, so the item path below is
            // skipped for it.
            if (DisplayGunMeshGroup.tryRender(blockEntity, slot, packedOverlay)) {
                continue;
            }
            int row = slot / 4;
            int col = slot % 4;
            double x = ((col + 0.5) / 4.0) - 0.5;
            double y = ((row + 0.5) / 4.0) - 0.5;
            // Stored items get displayItemLight instead of the incoming packedLight, so their
            // brightness does not depend on where the case stands.
            renderCaseItem(stack, blockEntity.m_58904_(), facing, x, y, blockEntity.getRotation(slot), poseStack, buffer, displayItemLight(), packedOverlay, 1.0F);
        }
        renderPlacementPreview(blockEntity, poseStack, buffer, packedLight, packedOverlay);
    }

    private static void renderPlacementPreview(GunDisplayCaseBlockEntity blockEntity, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // A case whose LOCKED property is true shows no preview.
        if (blockEntity.m_58900_().m_61143_(GunDisplayCaseBlock.LOCKED)) {
            return;
        }
        net.minecraft.client.Minecraft minecraft = net.minecraft.client.Minecraft.m_91087_();
        net.minecraft.client.player.LocalPlayer player = minecraft.f_91074_;
        Level level = blockEntity.m_58904_();
        // Returns unless a local player and a level exist, the player is not sneaking, and the
        // crosshair target is a block hit.
        if (player == null || level == null || player.m_6144_() || !(minecraft.f_91077_ instanceof BlockHitResult hit) || hit.m_6662_() != net.minecraft.world.phys.HitResult.Type.BLOCK) {
            return;
        }
        BlockPos pos = blockEntity.m_58899_();
        if (!hit.m_82425_().equals(pos)) {
            return;
        }
        ItemStack held = player.m_21120_(net.minecraft.world.InteractionHand.MAIN_HAND);
        if (held.m_41619_() || !com.tacz.guns.config.util.GunPegboardItemConfigRead.canPlace(held)) {
            return;
        }
        // getSlot turns the hit point into a slot index. A negative index or an occupied slot
        // leaves nothing to preview.
        int slot = GunDisplayCaseSlotHelper.getSlot(blockEntity.m_58900_(), pos, hit.m_82450_());
        if (slot < 0 || !blockEntity.getItem(slot).m_41619_()) {
            return;
        }
        int row = slot / 4;
        int col = slot % 4;
        double x = ((col + 0.5) / 4.0) - 0.5;
        double y = ((row + 0.5) / 4.0) - 0.5;
        Direction facing = blockEntity.m_58900_().m_61143_(GunDisplayCaseBlock.FACING);
        ItemStack preview = held.m_41777_();
        preview.m_41764_(1);
        // The preview always uses rotation 0 and the same fixed light as stored items.
        renderCaseItem(preview, level, facing, x, y, 0, poseStack, buffer, displayItemLight(), packedOverlay, PREVIEW_ALPHA);
    }

    private static void renderCaseItem(ItemStack stack, Level level, Direction facing, double x, double y, int rotation, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay, float alpha) {
        poseStack.m_85836_();
        DisplayItemTransforms.apply(poseStack, facing, x, y, ITEM_OFFSET, rotation);
        // Blending, shader colour alpha and the ItemPreviewRenderContext alpha are set only for
        // this draw. The overlay is also swapped for OverlayTexture.f_118083_ below.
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
        // These are set back to opaque and blending is disabled so that later draws in the frame
        // do not pick up the preview's translucency.
        if (alpha < 1.0F) {
            com.tacz.guns.client.renderer.item.ItemPreviewRenderContext.setAlpha(1.0F);
            com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            com.mojang.blaze3d.systems.RenderSystem.disableBlend();
        }
        poseStack.m_85849_();
    }

    private static int displayItemLight() {
        return net.minecraft.client.renderer.LightTexture.m_109885_(15, 15);
    }

    @Override
    public int m_142163_() {
        // The configured TARGET_RENDER_DISTANCE also bounds the distance check in m_142756_.
        return RenderConfig.TARGET_RENDER_DISTANCE.get();
    }

    @Override
    public boolean m_5932_(GunDisplayCaseBlockEntity blockEntity) {
        return true;
    }

    @Override
    public boolean m_142756_(GunDisplayCaseBlockEntity blockEntity, Vec3 cameraPos) {
        return Vec3.m_82512_(blockEntity.m_58899_()).m_82509_(cameraPos, this.m_142163_());
    }
}
