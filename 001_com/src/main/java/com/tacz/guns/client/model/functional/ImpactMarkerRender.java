package com.tacz.guns.client.model.functional;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.tacz.guns.client.model.bedrock.BedrockPart;
import com.tacz.guns.client.model.papi.RangefinderReadout;
import com.tacz.guns.client.render.scope.ScopeBodyRenderTypes;
import com.tacz.guns.client.render.scope.ScopePipRenderer;
import com.tacz.guns.client.resource.pojo.display.gun.Rangefinder;
import com.tacz.guns.client.resource.pojo.display.gun.TextShow;
import com.tacz.guns.mixin.client.GameRendererProjectionAccessor;
import com.tacz.guns.util.IlluminatedLights;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/// Predicted impact point of a rangefinder, drawn as a square outline on the plane of the
/// bone path, shifted vertically so it lines up with the projected impact slope.
public record ImpactMarkerRender(List<BedrockPart> path, Rangefinder settings) {
    public static final String NODE = "rangefinder_impact_prediction_pos";

    @Nullable
    public static ImpactMarkerRender of(@Nullable List<BedrockPart> path, Map<String, TextShow> texts) {
        if (path == null) return null;
        // Sorted by name so the chosen marker does not depend on the map's iteration order.
        return texts.entrySet().stream()
                .filter(e -> e.getValue().getRangefinder() != null && e.getValue().getRangefinder().showsImpact())
                .min(Map.Entry.comparingByKey())
                .map(e -> new ImpactMarkerRender(List.copyOf(path), e.getValue().getRangefinder()))
                .orElse(null);
    }

    /**
     * Draws nothing when the slope is not finite, the camera is not initialized, the point is off
     * the view or the solve degenerates.
     */
    public void submit(ItemStack stack, PoseStack poseStack, SubmitNodeCollector collector, boolean clipped, int packedOverlay) {
        double slope = RangefinderReadout.impactSlope(stack, settings);
        if (!Double.isFinite(slope)) return;

        Minecraft mc = Minecraft.getInstance();
        CameraRenderState camera = mc.gameRenderer.gameRenderState().levelRenderState.cameraRenderState;
        if (!camera.initialized) return;
        // Turns the slope into a vertical clip-space offset via the projection's y scale; e.g.
        // slope 0.1 with m11 1.5 gives -0.15.
        double dxHudPerWorld = -slope * camera.projectionMatrix.m11();
        if (ScopePipRenderer.suppressesWorldFovZoom()) {
            // Rescale from the world zoom to the scope's detail zoom.
            dxHudPerWorld *= (double) (ScopePipRenderer.currentDetailZoom() / ScopePipRenderer.currentWorldZoom());
        }
        // Outside the projected view there is nowhere to draw the marker.
        if (!Double.isFinite(dxHudPerWorld) || Math.abs(dxHudPerWorld) > 1.0) return;

        // A copy, so the bone transforms and flip below leave poseStack untouched.
        PoseStack rasterPose = new PoseStack();
        rasterPose.last().pose().set(poseStack.last().pose());
        rasterPose.last().normal().set(poseStack.last().normal());
        for (BedrockPart part : path) {
            part.translateAndRotateAndScale(rasterPose);
        }
        // Together with the scale, x and z change sign, y keeps it, and one unit is 1/150 of bone
        // space.
        rasterPose.rotate(Axis.ZP.rotationDegrees(180.0f));
        rasterPose.scale(1.0f / 150.0f, -1.0f / 150.0f, -1.0f / 150.0f);

        // Solve for the local y whose projection through HUD projection, model view and pose
        // lands on the predicted slope.
        Matrix4f chain = new Matrix4f();
        var adoptedHud = ((GameRendererProjectionAccessor) mc.gameRenderer).tacz$getHudProjection();
        adoptedHud.getMatrix(chain);
        chain.mul(RenderSystem.getModelViewMatrixCopy()).mul(rasterPose.last().pose());
        // For local (0, y, 0), clip y over w is (m11·y + m31) / (m13·y + m33); setting that equal
        // to dxHudPerWorld and solving for y gives this denominator and the y below.
        double denominator = chain.m11() - dxHudPerWorld * chain.m13();
        // Degenerate projection: no usable solution.
        if (Math.abs(denominator) < 1.0e-7) return;
        float y = (float) ((dxHudPerWorld * chain.m33() - chain.m31()) / denominator);
        float w = chain.m33() + y * chain.m13();
        // Rejects far-off solutions and points at or behind the camera, where w is not positive.
        if (!Float.isFinite(y) || Math.abs(y) > 1.0e3f || !(w > 1.0e-4f)) return;
        // Size of one screen pixel in local units at the marker's position.
        float pixelPerHud = (float) (w / Math.abs(denominator) * 2.0 / Math.max(1, mc.getWindow().getHeight()));

        float h = Math.max(3.0f, pixelPerHud * 2.0f) * settings.getImpactScale();
        // Line width is at least a pixel, at most a third of the half size (capped at the half size).
        float line = Math.min(h, Math.max(pixelPerHud, h / 3.0f));

        int rgb = settings.getImpactColor();
        RenderType cubeType = clipped
                ? ScopeBodyRenderTypes.reticleEmissive(BeamRenderer.LASER_BEAM_TEXTURE)
                : ScopeBodyRenderTypes.emissive(BeamRenderer.LASER_BEAM_TEXTURE);
        collector.submitCustomGeometry(rasterPose, cubeType,
                (pose, vb) -> drawBox(pose, vb, y, h, line, rgb, packedOverlay));
    }

    /// The outline as four quads: top and bottom strokes spanning the full width, left and
    /// right strokes between them. UV 0.5 everywhere; vertex color provides the tint.
    private static void drawBox(PoseStack.Pose pose, VertexConsumer vb, float y, float h, float line, int rgb, int packedOverlay) {
        // Top and bottom strokes take the corners; the side strokes are shortened by line, so no
        // corner is covered twice.
        quad(pose, vb, -h, y - h, h, y - h + line, rgb, packedOverlay);
        quad(pose, vb, -h, y + h - line, h, y + h, rgb, packedOverlay);
        quad(pose, vb, -h, y - h + line, -h + line, y + h - line, rgb, packedOverlay);
        quad(pose, vb, h - line, y - h + line, h, y + h - line, rgb, packedOverlay);
    }

    private static void quad(PoseStack.Pose pose, VertexConsumer vb, float l, float t, float r, float b, int rgb, int packedOverlay) {
        vertex(pose, vb, l, t, rgb, packedOverlay);
        vertex(pose, vb, l, b, rgb, packedOverlay);
        vertex(pose, vb, r, b, rgb, packedOverlay);
        vertex(pose, vb, r, t, rgb, packedOverlay);
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer vb, float px, float py, int rgb, int packedOverlay) {
        // z 0 keeps the outline on the bone plane, facing +z.
        vb.addVertex(pose.pose(), px, py, 0.0f)
                .setColor(rgb)
                .setUv(0.5f, 0.5f)
                .setOverlay(packedOverlay)
                // full brightness
                .setLight(IlluminatedLights.FULL_BRIGHT)
                .setNormal(pose, 0.0f, 0.0f, 1.0f);
    }
}
