/*
 * Runs an armor renderer once against a capturing consumer, stores unique positions and normals in
 * separate tables, and records per-vertex indices into them. compile returns null for empty output
 * or a vertex count that is not a multiple of four. render transforms each table entry once per
 * draw and emits the vertices in captured order. A static 64 MiB byte budget is tracked through
 * reserve. Each instance owns scratch arrays, so one mesh must not render on two threads at once.
 */
package com.obnevio.senkosbertmesh;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.function.Consumer;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** Deduplicated Bert armor geometry with the original draw order preserved. */
public final class IndexedArmorMesh {
    /**
     * Capture throws once this many vertices have been recorded, so oversized meshes end compile
     * with an exception rather than null.
     */
    private static final int MAX_VERTICES = 262_144;
    private static final long MAX_CACHE_BYTES = 64L * 1024 * 1024;
    private static long reservedBytes;

    /**
     * Positions and normals are flattened xyz triples of unique vectors; uv holds two floats per
     * emitted vertex, and each index array holds one table slot per emitted vertex.
     */
    private final float[] positions, normals, uv;
    private final int[] positionIndices, normalIndices;
    /**
     * Scratch tables the size of positions and normals, overwritten by every render call.
     */
    private final float[] transformedPositions, transformedNormals;
    private final Vector4f position = new Vector4f();
    private final Vector3f normal = new Vector3f();

    private IndexedArmorMesh(float[] positions, float[] normals, float[] uv,
                             int[] positionIndices, int[] normalIndices) {
        this.positions = positions; this.normals = normals; this.uv = uv;
        this.positionIndices = positionIndices; this.normalIndices = normalIndices;
        transformedPositions = new float[positions.length];
        transformedNormals = new float[normals.length];
    }

    public static IndexedArmorMesh compile(Consumer<VertexConsumer> originalRenderer) {
        Capture capture = new Capture();
        originalRenderer.accept(capture);
        // (count & 3) is the remainder modulo four, so partial quads are refused; for example, 6
        // vertices give 6 & 3 = 2, so compile returns null.
        if (capture.count == 0 || (capture.count & 3) != 0) return null;
        // The capture arrays grow by doubling, so they are trimmed to count here.
        return new IndexedArmorMesh(flatten(capture.positions),flatten(capture.normals),
                Arrays.copyOf(capture.uv, capture.count * 2),
                Arrays.copyOf(capture.positionIndices, capture.count),
                Arrays.copyOf(capture.normalIndices, capture.count));
    }

    private static float[] flatten(java.util.ArrayList<Vector> values) {
        float[] result = new float[values.size() * 3];
        int index = 0;
        for (Vector value : values) { result[index++]=value.x; result[index++]=value.y; result[index++]=value.z; }
        return result;
    }

    public int vertexCount() {return positionIndices.length;}
    public int positionCount() {return positions.length / 3;}
    public int normalCount() {return normals.length / 3;}
    public int transformCount() {return positionCount() + normalCount();}
    public long bytes() {
        // Counted in 4-byte floats and ints, with positions and normals counted twice for their
        // scratch copies. For example, 100 positions, 80 normals and 400 vertices give 4 × (600 +
        // 480 + 800 + 400 + 400) = 10,720 bytes.
        return 4L * (positions.length*2 + normals.length*2 + uv.length + positionIndices.length + normalIndices.length);
    }

    public static synchronized boolean reserve(long bytes) {
        // Comparing against the remaining room, rather than adding first, means a huge request
        // cannot overflow the sum. Negative sizes are refused.
        if (bytes < 0 || bytes > MAX_CACHE_BYTES - reservedBytes) return false;
        reservedBytes += bytes; return true;
    }

    public static synchronized long reservedBytes() {return reservedBytes;}
    public static synchronized void resetBudget() {reservedBytes = 0;}

    public void render(PoseStack pose, VertexConsumer consumer, int light, int overlay, float red,
                       float green, float blue, float alpha) {
        Matrix4f pose_matrix = pose.last().pose();
        Matrix3f normal_matrix = pose.last().normal();
        // Each unique position is transformed once as a point with w = 1, so the pose's
        // translation applies.
        for (int i = 0; i < positions.length; i += 3) {
            position.set(positions[i],positions[i+1],positions[i+2],1f).mul(pose_matrix);
            transformedPositions[i]=position.x; transformedPositions[i+1]=position.y;
            transformedPositions[i+2]=position.z;
        }
        for (int i = 0; i < normals.length; i += 3) {
            // Normals go through the pose's normal matrix and are rescaled to unit length, since
            // scaling in the pose would otherwise change their length.
            normal.set(normals[i],normals[i+1],normals[i+2]).mul(normal_matrix).normalize();
            transformedNormals[i]=normal.x; transformedNormals[i+1]=normal.y;
            transformedNormals[i+2]=normal.z;
        }
        // Walks the vertices in captured order and looks each one up in the transformed tables, so
        // vertex order and count match the original renderer. Color, overlay and light come from
        // the caller, not from the capture.
        for (int vertex = 0; vertex < positionIndices.length; vertex++) {
            int p=positionIndices[vertex]*3, n=normalIndices[vertex]*3;
            consumer.addVertex(transformedPositions[p],transformedPositions[p+1],transformedPositions[p+2])
                    .setColor(red,green,blue,alpha).setUv(uv[vertex*2],uv[vertex*2+1])
                    .setOverlay(overlay).setLight(light)
                    .setNormal(transformedNormals[n],transformedNormals[n+1],transformedNormals[n+2]);
        }
    }

    private record Vector(float x,float y,float z){}

    /**
     * Only position, uv and normal are stored. The color, line width and secondary uv setters
     * shown here return without recording anything.
     */
    private static final class Capture implements VertexConsumer {
        final HashMap<Vector,Integer> positionLookup = new HashMap<>();
        final HashMap<Vector,Integer> normalLookup = new HashMap<>();
        final java.util.ArrayList<Vector> positions = new java.util.ArrayList<>();
        final java.util.ArrayList<Vector> normals = new java.util.ArrayList<>();
        int[] positionIndices = new int[256], normalIndices = new int[256];
        float[] uv = new float[512];
        int count;
        float x,y,z,nx,ny,nz,u,v;

        @Override public VertexConsumer addVertex(float x,float y,float z){this.x=x;this.y=y;this.z=z;return this;}
        public VertexConsumer setColor(int r,int g,int b,int a){return this;}
        public VertexConsumer setColor(int rgba){return this;}
        public VertexConsumer setLineWidth(float width){return this;}
        @Override public VertexConsumer setUv(float u,float v){this.u=u;this.v=v;return this;}
        public VertexConsumer setUv1(int u,int v){return this;}
        public VertexConsumer setUv2(int u,int v){return this;}
        /**
         * setNormal ends the vertex, so the renderer must set it last; an attribute set afterwards
         * would carry into the next vertex.
         */
        @Override public VertexConsumer setNormal(float x,float y,float z){nx=x;ny=y;nz=z;finishVertex();return this;}

        private void finishVertex() {
            // Checked before any growth, so capture stops at exactly 262,144 vertices.
            if (count >= MAX_VERTICES)
                throw new IllegalArgumentException("Armor mesh exceeds cache vertex limit");
            // Any NaN or infinite attribute aborts the whole compile with an exception.
            if (!(Float.isFinite(x) && Float.isFinite(y) && Float.isFinite(z)
                    && Float.isFinite(nx) && Float.isFinite(ny) && Float.isFinite(nz)
                    && Float.isFinite(u) && Float.isFinite(v)))
                throw new IllegalArgumentException("Armor mesh contains non-finite attributes");
            // Arrays start at 256 indices and 512 uv floats and double together, which keeps uv at
            // two floats per index slot.
            if (count == positionIndices.length) {
                positionIndices = Arrays.copyOf(positionIndices,positionIndices.length*2);
                normalIndices = Arrays.copyOf(normalIndices,normalIndices.length*2);
                uv = Arrays.copyOf(uv,uv.length*2);
            }
            positionIndices[count] = index(new Vector(x,y,z),positionLookup,positions);
            normalIndices[count] = index(new Vector(nx,ny,nz),normalLookup,normals);
            uv[count*2] = u; uv[count*2+1] = v;
            count++;
        }

        /**
         * Returns the slot of an equal vector, or appends the new one; record equality makes
         * identical triples share a slot. For example, a cube's 24 face vertices collapse to 8
         * positions and 6 normals.
         */
        private static int index(Vector key,HashMap<Vector,Integer> lookup,java.util.ArrayList<Vector> values) {
            Integer existing = lookup.get(key);
            if (existing != null) return existing;
            int next = values.size(); values.add(key); lookup.put(key,next); return next;
        }
    }
}
