// Stand-in for Minecraft's TextureTransform: how a render type moves its texture (not applied here).
package net.minecraft.client.renderer.rendertype;

public class TextureTransform {
    public static final TextureTransform DEFAULT = new TextureTransform();

    public static class OffsetTextureTransform extends TextureTransform {
        public OffsetTextureTransform(float u, float v) {
        }
    }
}
