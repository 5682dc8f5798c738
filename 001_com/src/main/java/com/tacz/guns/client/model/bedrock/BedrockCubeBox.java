package com.tacz.guns.client.model.bedrock;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

/** A box cube of a bedrock model with box UV: six faces unwrapped around its UV origin. */
public final class BedrockCubeBox implements BedrockCube {
    private final BedrockPolygon[] polygons;

    /**
     * @param min      the box's low corner in pixels, relative to the part's pivot
     * @param size     its size in pixels
     * @param inflate  grown by this on every side
     */
    public BedrockCubeBox(Vector3f min, Vector3f size, float inflate, float u, float v, boolean mirror,
                          float textureWidth, float textureHeight) {
        float x0 = min.x - inflate, y0 = min.y - inflate, z0 = min.z - inflate;
        float x1 = min.x + size.x + inflate, y1 = min.y + size.y + inflate, z1 = min.z + size.z + inflate;
        if (mirror) {
            float t = x0;
            x0 = x1;
            x1 = t;
        }
        float dx = size.x, dy = size.y, dz = size.z;
        List<BedrockPolygon> faces = new ArrayList<>();
        // Box UV layout: top and bottom above, then west, north, east, south in a row.
        faces.add(face(new float[][]{{x1, y0, z1}, {x0, y0, z1}, {x0, y0, z0}, {x1, y0, z0}}, u + dz + dx, v, dx, dz, 0, -1, 0, textureWidth, textureHeight));
        faces.add(face(new float[][]{{x1, y1, z0}, {x0, y1, z0}, {x0, y1, z1}, {x1, y1, z1}}, u + dz, v, dx, dz, 0, 1, 0, textureWidth, textureHeight));
        faces.add(face(new float[][]{{x0, y0, z0}, {x0, y0, z1}, {x0, y1, z1}, {x0, y1, z0}}, u, v + dz, dz, dy, -1, 0, 0, textureWidth, textureHeight));
        faces.add(face(new float[][]{{x1, y0, z0}, {x0, y0, z0}, {x0, y1, z0}, {x1, y1, z0}}, u + dz, v + dz, dx, dy, 0, 0, -1, textureWidth, textureHeight));
        faces.add(face(new float[][]{{x1, y0, z1}, {x1, y0, z0}, {x1, y1, z0}, {x1, y1, z1}}, u + dz + dx, v + dz, dz, dy, 1, 0, 0, textureWidth, textureHeight));
        faces.add(face(new float[][]{{x0, y0, z1}, {x1, y0, z1}, {x1, y1, z1}, {x0, y1, z1}}, u + dz + dx + dz, v + dz, dx, dy, 0, 0, 1, textureWidth, textureHeight));
        this.polygons = faces.toArray(BedrockPolygon[]::new);
    }

    private static BedrockPolygon face(float[][] corners, float u, float v, float w, float h, float nx, float ny,
                                       float nz, float textureWidth, float textureHeight) {
        List<Vector3f> positions = new ArrayList<>();
        for (float[] c : corners) positions.add(new Vector3f(c[0], c[1], c[2]));
        float u0 = u / textureWidth, u1 = (u + w) / textureWidth, v0 = v / textureHeight, v1 = (v + h) / textureHeight;
        return new BedrockPolygon(List.copyOf(positions), new float[]{u1, u0, u0, u1}, new float[]{v1, v1, v0, v0},
                new Vector3f(nx, ny, nz));
    }

    @Override
    public void compile(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay, float red, float green,
                        float blue, float alpha) {
        for (BedrockPolygon polygon : polygons) {
            for (int i = 0; i < 4; i++) {
                Vector3f p = polygon.positions().get(i);
                consumer.addVertex(pose.pose(), p.x / 16.0F, p.y / 16.0F, p.z / 16.0F).setColor(red, green, blue, alpha)
                        .setUv(polygon.us()[i], polygon.vs()[i]).setOverlay(overlay).setLight(light)
                        .setNormal(pose, polygon.normal().x, polygon.normal().y, polygon.normal().z);
            }
        }
    }

    @Override
    public BedrockPolygon[] getPolygons() {
        return polygons;
    }
}
