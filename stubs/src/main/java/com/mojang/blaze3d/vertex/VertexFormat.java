// Stand-in for Mojang's VertexFormat: a named layout with its size in bytes.
package com.mojang.blaze3d.vertex;

public record VertexFormat(String name, int vertexSize) {
    public int getVertexSize() {
        return vertexSize;
    }

    public enum Mode {
        LINES, DEBUG_LINES, TRIANGLES, TRIANGLE_STRIP, QUADS
    }

    public enum IndexType {
        SHORT, INT
    }
}
