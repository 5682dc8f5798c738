// Stand-in for Mojang's BufferBuilder: keeps the vertices written to it, in order, as plain values.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertices are kept as objects, the ByteBufferBuilder is ignored and the built mesh's bytes are
 * zeros. An element that is never set keeps its default (white colour, zero light and overlay),
 * unlike Minecraft, which fails the vertex's completeness check. buildOrThrow can also be called
 * again, since the builder never stops building.
 */
public class BufferBuilder implements VertexConsumer {
    /** One written vertex. */
    public static final class Vertex {
        public float x, y, z, u, v, nx, ny, nz;
        public int red = 255, green = 255, blue = 255, alpha = 255, overlay, light;

        public int argb() {
            return alpha << 24 | red << 16 | green << 8 | blue;
        }
    }

    private final List<Vertex> vertices = new ArrayList<>();
    private final com.mojang.renderpearl.api.pipeline.PrimitiveTopology topology;
    private final VertexFormat format;

    public BufferBuilder() {
        this(null, com.mojang.renderpearl.api.pipeline.PrimitiveTopology.QUADS, null);
    }

    public BufferBuilder(ByteBufferBuilder buffer, com.mojang.renderpearl.api.pipeline.PrimitiveTopology topology, VertexFormat format) {
        this.topology = topology;
        this.format = format;
    }

    /** The vertices as a mesh (format size bytes each); quads draw six indices per four vertices. */
    public MeshData buildOrThrow() {
        if (vertices.isEmpty()) {
            throw new IllegalStateException("BufferBuilder was empty");
        }
        int count = vertices.size();
        int indices = topology == com.mojang.renderpearl.api.pipeline.PrimitiveTopology.QUADS ? count / 4 * 6 : count;
        return new MeshData(java.nio.ByteBuffer.allocate(format == null ? 0 : count * format.getVertexSize()),
                new MeshData.DrawState(format, count, indices));
    }

    public List<Vertex> vertices() {
        return vertices;
    }

    private Vertex current() {
        if (vertices.isEmpty()) {
            throw new IllegalStateException("No vertex started");
        }
        return vertices.getLast();
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        Vertex vertex = new Vertex();
        vertex.x = x;
        vertex.y = y;
        vertex.z = z;
        vertices.add(vertex);
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        Vertex v = current();
        v.red = red;
        v.green = green;
        v.blue = blue;
        v.alpha = alpha;
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        current().u = u;
        current().v = v;
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        current().overlay = u | v << 16;
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        current().light = u | v << 16;
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        Vertex v = current();
        v.nx = x;
        v.ny = y;
        v.nz = z;
        return this;
    }
}
