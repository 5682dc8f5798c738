package com.belvevik.bertsarmor.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * An OBJ mesh as read from its file (v, vt, vn and f lines; other lines are skipped), drawn as
 * quads: a quad face is one quad, any other face is split into triangles drawn as quads whose last
 * corner repeats. Coordinates are in blocks in the space of the bone the piece follows.
 */
public class RawObjMesh {
    /** Per corner: x, y, z, u, v, nx, ny, nz. */
    private final float[] corners;

    private RawObjMesh(float[] corners) {
        this.corners = corners;
    }

    public static RawObjMesh read(BufferedReader reader) throws IOException {
        List<float[]> positions = new ArrayList<>();
        List<float[]> uvs = new ArrayList<>();
        List<float[]> normals = new ArrayList<>();
        List<Float> corners = new ArrayList<>();
        for (String line; (line = reader.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            switch (words[0]) {
                case "v" -> positions.add(floats(words, 3));
                case "vt" -> uvs.add(floats(words, 2));
                case "vn" -> normals.add(floats(words, 3));
                case "f" -> {
                    for (int[] quad : words.length == 5 ? new int[][] {{1, 2, 3, 4}} : fan(words.length - 1)) {
                        for (int corner : quad) {
                            addCorner(words[corner], positions, uvs, normals, corners);
                        }
                    }
                }
                default -> {
                }
            }
        }
        float[] result = new float[corners.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = corners.get(i);
        }
        return new RawObjMesh(result);
    }

    public void render(PoseStack poses, VertexConsumer consumer, int light, int overlay, float red, float green, float blue, float alpha) {
        PoseStack.Pose pose = poses.last();
        for (int i = 0; i < corners.length; i += 8) {
            consumer.addVertex(pose.pose(), corners[i], corners[i + 1], corners[i + 2])
                    .setColor(red, green, blue, alpha)
                    .setUv(corners[i + 3], corners[i + 4])
                    .setOverlay(overlay)
                    .setLight(light)
                    .setNormal(pose, corners[i + 5], corners[i + 6], corners[i + 7]);
        }
    }

    /** A corner "v", "v/vt", "v//vn" or "v/vt/vn", with 1-based (or negative, from the end) indices. */
    private static void addCorner(String corner, List<float[]> positions, List<float[]> uvs, List<float[]> normals, List<Float> out) {
        String[] parts = corner.split("/", -1);
        float[] position = positions.get(index(parts[0], positions.size()));
        float[] uv = parts.length > 1 && !parts[1].isEmpty() ? uvs.get(index(parts[1], uvs.size())) : new float[2];
        float[] normal = parts.length > 2 && !parts[2].isEmpty() ? normals.get(index(parts[2], normals.size())) : new float[] {0.0F, 1.0F, 0.0F};
        for (float value : position) {
            out.add(value);
        }
        // OBJ texture coordinates start at the bottom; the game's start at the top.
        out.add(uv[0]);
        out.add(1.0F - uv[1]);
        for (float value : normal) {
            out.add(value);
        }
    }

    /** The triangles of an n-corner face around its first corner, as quads. */
    private static int[][] fan(int corners) {
        int[][] quads = new int[Math.max(0, corners - 2)][];
        for (int i = 0; i < quads.length; i++) {
            quads[i] = new int[] {1, i + 2, i + 3, i + 3};
        }
        return quads;
    }

    private static int index(String word, int size) {
        int index = Integer.parseInt(word);
        return index < 0 ? size + index : index - 1;
    }

    private static float[] floats(String[] words, int count) {
        float[] values = new float[count];
        for (int i = 0; i < count; i++) {
            values[i] = Float.parseFloat(words[i + 1]);
        }
        return values;
    }
}
