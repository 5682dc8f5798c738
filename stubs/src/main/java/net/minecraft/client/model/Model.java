// Stand-in for Minecraft's Model: posed by a render state before it is drawn.
package net.minecraft.client.model;

public abstract class Model<S> {
    public void setupAnim(S state) {
    }

    /** Draws the model's cubes; the stand-in's model parts hold none, so nothing is written. */
    public final void renderToBuffer(com.mojang.blaze3d.vertex.PoseStack pose, com.mojang.blaze3d.vertex.VertexConsumer consumer,
                                     int lightCoords, int overlayCoords, int tintedColor) {
    }
}
