// Stand-in for Minecraft's Projection: a projection matrix of a viewport.
package net.minecraft.client.renderer;

import org.joml.Matrix4f;

public class Projection {
    private final Matrix4f matrix = new Matrix4f();

    public Matrix4f getMatrix(Matrix4f destination) {
        return destination.set(matrix);
    }
}
