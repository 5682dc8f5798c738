// Stand-in for Minecraft's TextureTransform: the texture matrix a render type applies.
package net.minecraft.client.renderer.rendertype;

import org.joml.Matrix4f;

public class TextureTransform {
    public static final TextureTransform DEFAULT = new TextureTransform();

    public Matrix4f getMatrix() {
        return new Matrix4f();
    }

    public static class OffsetTextureTransform extends TextureTransform {
        private final float u;
        private final float v;

        public OffsetTextureTransform(float u, float v) {
            this.u = u;
            this.v = v;
        }

        @Override
        public Matrix4f getMatrix() {
            return new Matrix4f().translation(u, v, 0);
        }
    }
}
