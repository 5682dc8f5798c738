// Stand-in for Minecraft's StagedVertexBuffer: vertex data staged for drawing.
package net.minecraft.client.renderer;

public class StagedVertexBuffer {
    /** Where one draw's vertices lie in the staged buffer. */
    public record ExecuteInfo(int firstVertex, int vertexCount) {
    }
}
