// Stand-in for Mojang's MeshData: the vertices a BufferBuilder built, as bytes of the format's size
// per vertex (zeros: nothing reaches a GPU), and their draw state.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;

public class MeshData implements AutoCloseable {
    private final ByteBuffer vertexBuffer;
    private final DrawState drawState;

    public MeshData(ByteBuffer vertexBuffer, DrawState drawState) {
        this.vertexBuffer = vertexBuffer;
        this.drawState = drawState;
    }

    public ByteBuffer vertexBuffer() {
        return vertexBuffer;
    }

    public DrawState drawState() {
        return drawState;
    }

    @Override
    public void close() {
    }

    public record DrawState(VertexFormat format, int vertexCount, int indexCount) {
    }
}
