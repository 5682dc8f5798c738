package com.tacz.guns.client.model.bedrock;

import com.github.solnora.simplebedrockmodel.v1.client.compat.sodium.SodiumVertexPush;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

import net.caffeinemc.mods.sodium.api.vertex.buffer.VertexBufferWriter;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.util.ARGB;

import org.joml.Vector3f;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

/**
 * A box cube of a bedrock model with box UV: six faces unwrapped around its UV origin. With Sodium
 * loaded, its vertices go to Sodium's vertex writer in one push.
 */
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
        // With Sodium, its vertex writer takes the cube's vertices from memory in one push.
        if (FabricLoader.getInstance().isModLoaded("sodium") && SodiumWriter.push(polygons, pose, consumer, light, overlay,
                ARGB.colorFromFloat(alpha, red, green, blue))) {
            return;
        }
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

    /** Sodium's side, in a class of its own so that its types load only when Sodium is there. */
    private static final class SodiumWriter {
        /** The game's entity vertex: position, colour, texture, overlay and light coordinates, normal, padding. */
        private static final VertexFormat FORMAT = DefaultVertexFormat.NEW_ENTITY;

        /** False when the consumer is none of Sodium's writers. */
        static boolean push(BedrockPolygon[] polygons, PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay, int argb) {
            if (!(consumer instanceof VertexBufferWriter writer)) {
                return false;
            }
            int count = polygons.length * 4;
            try (MemoryStack stack = MemoryStack.stackPush()) {
                long start = stack.nmalloc(8, count * FORMAT.getVertexSize());
                long at = start;
                // The colour's bytes are red, green, blue, alpha.
                int abgr = ARGB.alpha(argb) << 24 | ARGB.blue(argb) << 16 | ARGB.green(argb) << 8 | ARGB.red(argb);
                for (BedrockPolygon polygon : polygons) {
                    Vector3f normal = pose.transformNormal(polygon.normal().x, polygon.normal().y, polygon.normal().z, new Vector3f());
                    for (int i = 0; i < 4; i++) {
                        Vector3f p = polygon.positions().get(i);
                        Vector3f position = pose.pose().transformPosition(p.x / 16.0F, p.y / 16.0F, p.z / 16.0F, new Vector3f());
                        MemoryUtil.memPutFloat(at, position.x);
                        MemoryUtil.memPutFloat(at + 4, position.y);
                        MemoryUtil.memPutFloat(at + 8, position.z);
                        MemoryUtil.memPutInt(at + 12, abgr);
                        MemoryUtil.memPutFloat(at + 16, polygon.us()[i]);
                        MemoryUtil.memPutFloat(at + 20, polygon.vs()[i]);
                        MemoryUtil.memPutInt(at + 24, overlay);
                        MemoryUtil.memPutInt(at + 28, light);
                        MemoryUtil.memPutByte(at + 32, (byte) (normal.x * 127));
                        MemoryUtil.memPutByte(at + 33, (byte) (normal.y * 127));
                        MemoryUtil.memPutByte(at + 34, (byte) (normal.z * 127));
                        at += FORMAT.getVertexSize();
                    }
                }
                SodiumVertexPush.INSTANCE.push(writer, stack, start, count, FORMAT);
            }
            return true;
        }
    }
}
