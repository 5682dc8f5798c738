// Stand-in for Minecraft's BakedQuad: a block-model quad with its corners, UVs, face and material.
package net.minecraft.client.resources.model.geometry;

import java.util.List;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

import org.joml.Vector3fc;

public record BakedQuad(List<Vector3fc> positions, float[] us, float[] vs, Direction direction, MaterialInfo materialInfo) {
    public Vector3fc position(int index) {
        return positions.get(index);
    }

    public Vector3fc position0() {
        return positions.get(0);
    }

    public Vector3fc position2() {
        return positions.get(2);
    }

    public float u(int index) {
        return us[index];
    }

    public float v(int index) {
        return vs[index];
    }

    /** How the quad is drawn: its sprite, its tint index (-1: not tinted), and its own light emission. */
    public record MaterialInfo(TextureAtlasSprite sprite, int tintIndex, int lightEmission) {
        public boolean isTinted() {
            return tintIndex != -1;
        }
    }
}
