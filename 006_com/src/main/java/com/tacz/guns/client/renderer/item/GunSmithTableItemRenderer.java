/*
 * Draws the gun smith table as an item by looking up the stack's display index through
 * GunSmithTableRenderer, applying that index's item transform for the current display context, and
 * rendering its bedrock model with its texture. When no index is found, a SlotModel is drawn with
 * the missing-texture sprite instead, under the same offset and turn.
 */
package com.tacz.guns.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.tacz.guns.client.model.SlotModel;
import com.tacz.guns.client.model.bedrock.BedrockModel;
import com.tacz.guns.client.renderer.block.GunSmithTableRenderer;

import javax.annotation.Nonnull;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.ItemTransform;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class GunSmithTableItemRenderer extends BlockEntityWithoutLevelRenderer {
    /**
     * Shared by every call and used only by the fallback branch, when the stack has no display
     * index.
     */
    private static final SlotModel SLOT_BLOCK_MODEL = new SlotModel();

    public GunSmithTableItemRenderer(BlockEntityRenderDispatcher dispatcher, EntityModelSet modelSet) {
        super(dispatcher, modelSet);
    }

    @Override
    public void m_108829_(@Nonnull ItemStack stack, @Nonnull ItemDisplayContext transformType, @Nonnull PoseStack poseStack, @Nonnull MultiBufferSource pBuffer, int pPackedLight, int pPackedOverlay) {
        GunSmithTableRenderer.getIndex(stack).ifPresentOrElse(index -> {
            BedrockModel model = index.getModel();
            ResourceLocation texture = index.getTexture();

            // An index without a model draws nothing, and this return comes before the push, so
            // the pose stack stays balanced.
            if (model == null) {
                return;
            }

            // Pushed so the transforms below affect only this draw; popped after rendering.
            poseStack.m_85836_();

            ItemTransforms transforms = index.getTransforms();

            if (transforms != null) {
                // 把原点移动到模型中心，便于操控
                poseStack.m_252880_(0.5f, 0.5f, 0.5f);
                ItemTransform transform = transforms.m_269404_(transformType);
                // The false flag applies the transform as for the right hand, around the block
                // centre set up by the translations on either side.
                transform.m_111763_(false, poseStack);
                // 将原点移回原位置
                poseStack.m_252880_(-0.5f, -0.5f, -0.5f);
            }

            // A 180-degree turn about Z maps (x, y, z) to (-x, -y, z), so the model is mirrored in
            // X and Y about the point (0.5, 1.5, 0.5).
            poseStack.m_85837_(0.5, 1.5, 0.5);
            poseStack.m_252781_(Axis.f_252393_.m_252977_(180F));

            RenderType renderType = RenderType.m_110473_(texture);
            model.render(poseStack, transformType, renderType, pPackedLight, pPackedOverlay, pBuffer);

            poseStack.m_85849_();
        }, () -> {
            // The fallback uses the same offset and turn and draws the slot model with all four
            // colour factors at 1, textured with the missing-texture sprite.
            poseStack.m_85837_(0.5, 1.5, 0.5);
            poseStack.m_252781_(Axis.f_252393_.m_252977_(180F));

            VertexConsumer buffer = pBuffer.m_6299_(RenderType.m_110473_(MissingTextureAtlasSprite.m_118071_()));
            SLOT_BLOCK_MODEL.m_7695_(poseStack, buffer, pPackedLight, pPackedOverlay, 1, 1, 1, 1);
        });
    }
}
