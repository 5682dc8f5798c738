/*
 * Adds muzzle-flash light to a gun rack block by redrawing its model quads over the block. It
 * collects the model parts, walks up to 256 quads, and drops emissive quads and quads facing away
 * from the camera. For each remaining quad it asks the WorldFlashFrame for a reflected colour,
 * darkened or strengthened by the light level in front of the face and tinted by the dye for
 * tinted quads. Surviving quads are grouped by texture atlas, and each group is submitted once
 * with FlashMaterials.surface for that atlas, at full brightness and nudged outward.
 */
package com.tacz.guns.client.render.light;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.QuadInstance;
import com.tacz.guns.client.render.FlashMaterials;
import com.tacz.guns.util.IlluminatedLights;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3fc;

/**
 * Re-submits the camera-facing quads of a gun rack block model lit by the muzzle flash, batched by atlas.
 */
public final class RackSurfaceLight {
    /**
     * Pairs a quad with its final ARGB colour, computed while walking the model, so the deferred
     * draw callback only replays it.
     */
    private record Face(BakedQuad quad, int color) {}

    /**
     * Cached once; the loop treats the index SIDES.length as the null, unsided quad list.
     */
    private static final Direction[] SIDES = Direction.values();

    public static void submit(
        WorldFlashFrame frame, BlockState state, BlockPos pos,
        int dye, Vec3 camera, PoseStack pose, SubmitNodeCollector out
    ) {
        if (!frame.admitRack(pos)) return;
        List<BlockStateModelPart> parts = new ArrayList<>();
        BlockStateModel m =
            Minecraft.getInstance().getModelManager()
                .getBlockStateModelSet().get(state);
        // Seeding from state.getSeed(pos) makes the collected parts the same for a given state and
        // position on every frame.
        m.collectParts(RandomSource.create(
            state.getSeed(pos)), parts);
        Map<Identifier, List<Face>> batches = new HashMap<>();
        // The budget is decremented before any filtering, so skipped quads count too, and the
        // 257th quad examined ends the whole walk.
        int budget = 256;
        // Sided quads first, then the unsided ones; at most 256 quads are examined.
        outer:
        for (BlockStateModelPart part : parts){
            for (int i = 0; i <= SIDES.length; i++) {
                List<BakedQuad> quads = part.getQuads(i == SIDES.length ? null : SIDES[i]);
                for (BakedQuad quad : quads) {
                    if (--budget < 0) break outer;
                    if (quad.materialInfo().lightEmission() == 15) continue;
                    // The centre is the midpoint of corners 0 and 2 offset by the block position.
                    // For example, corners (0,0,0) and (1,1,0) at pos (10,64,5) give
                    // (10.5,64.5,5).
                    Vector3fc p0 = quad.position0();
                    Vector3fc p2 = quad.position2();
                    Vec3 center = new Vec3(
                        pos.getX() + (p0.x() + p2.x()) * 0.5,
                        pos.getY() + (p0.y() + p2.y()) * 0.5,
                        pos.getZ() + (p0.z() + p2.z()) * 0.5);
                    Direction face = quad.direction();
                    // This is the dot product of the centre-to-camera vector with the face normal.
                    // For a NORTH face (step z = -1), a camera at smaller z than the centre gives
                    // a positive value and keeps the quad.
                    double toCam = (camera.x - center.x) * face.getStepX()
                        + (camera.y - center.y) * face.getStepY()
                        + (camera.z - center.z) * face.getStepZ();
                    if (toCam <= 0.0) continue; // faces away from the camera
                    BlockPos airPos = pos.relative(face);
                    // Darker surroundings make the reflected flash stronger.
                    float ambient = 1.0F - 0.65F * frame.level.getMaxLocalRawBrightness(airPos) / 15.0F;
                    int plane = frame.reflectedColor(center, face, pos, ambient);
                    if (plane == 0) continue;
                    // The plane colour is forced opaque. Untinted quads multiply by -1 (all
                    // channels 0xFF), which leaves the colour unchanged, while tinted ones also
                    // take the dye.
                    int color = ARGB.multiply(0xFF00_0000 | plane,
                        quad.materialInfo().isTinted() ? 0xFF00_0000 | dye : -1);
                    // Grouped by atlas because each surface render type binds a single albedo
                    // texture.
                    batches.computeIfAbsent(quad.materialInfo().sprite().atlasLocation(), k -> new ArrayList<>())
                        .add(new Face(quad, color));
                }
            }
        }
        for (var entry : batches.entrySet()) {
            List<Face> faces = entry.getValue();
            out.submitCustomGeometry(pose, FlashMaterials.surface(entry.getKey()), (submitPose, vertices) -> {
                // One instance is reused for every face of the batch, so colour must be set per
                // face while light and overlay stay fixed.
                QuadInstance instance = new QuadInstance();
                instance.setLightCoords(IlluminatedLights.FULL_BRIGHT);
                instance.setOverlayCoords(OverlayTexture.NO_OVERLAY);
                for (Face face : faces) {
                    Direction side = face.quad.direction();
                    // Lift the quad slightly off the block face to avoid z-fighting.
                    PoseStack.Pose facadePose = submitPose.copy();
                    facadePose.pose().translate(
                        0.006F * side.getStepX(), 0.006F * side.getStepY(), 0.006F * side.getStepZ());
                    instance.setColor(face.color);
                    vertices.putBakedQuad(facadePose, face.quad, instance);
                }
            });
        }
    }

    private RackSurfaceLight() {}
}
