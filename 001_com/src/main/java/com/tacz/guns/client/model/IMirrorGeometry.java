package com.tacz.guns.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tacz.guns.client.model.bedrock.BedrockPart;

import javax.annotation.Nullable;

import net.minecraft.world.item.ItemDisplayContext;

/**
 * A functional renderer that supplies a part to be mirrored. Rendering itself is a no-op by default.
 */
@FunctionalInterface
public interface IMirrorGeometry extends IFunctionalRenderer {
    /**
     * The single abstract method, so a lambda can implement this; null when there is no part to
     * mirror.
     */
    @Nullable
    BedrockPart getMirroredPart();

    @Override
    default void render(PoseStack matrixStack, VertexConsumer vertexBuffer, ItemDisplayContext transformType, int packedLight, int packedOverlay) {
    }
}
