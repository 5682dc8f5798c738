/*
 * Contract for a compiled cube that emits its vertices through a pose with lighting and tint, and
 * exposes its polygons.
 */
package com.tacz.guns.client.model.bedrock;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface BedrockCube {
    void compile(PoseStack.Pose pose, VertexConsumer vertexConsumer, int light, int overlay, float red, float green, float blue, float alpha);

    BedrockPolygon[] getPolygons();
}
