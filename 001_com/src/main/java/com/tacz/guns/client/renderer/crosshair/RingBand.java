/*
 * Lets GUI code draw a filled elliptical band. draw snapshots the current pose, works out the
 * band's screen bounds and queues a RingBand on the GUI render state. Later, buildVertices emits
 * one quad per segment between the inner and outer ellipses, using angle tables that every
 * instance shares.
 */
package com.tacz.guns.client.renderer.crosshair;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2f;

/**
 * An elliptical band between an inner and an outer radius, drawn as flat-colored quads. Smaller
 * rings use fewer segments (128, 64 or 32).
 */
record RingBand(Matrix3x2f pose, float ix, float iy, float ox, float oy, int color,
                @Nullable ScreenRectangle scissorArea, ScreenRectangle bounds)
    implements GuiElementRenderState {

    /**
     * Each step size chosen in buildVertices (1, 2 or 4) divides 128, so the segments close the
     * ring exactly.
     */
    private static final int N = 128;
    private static final float[] COS = new float[N];
    private static final float[] SIN = new float[N];

    static {
        for (int i = 0; i < N; i++) {
            double angle = i * (Math.PI * 2 / N);
            COS[i] = (float) Math.cos(angle);
            SIN[i] = (float) Math.sin(angle);
        }
    }

    static void draw(GuiGraphicsExtractor gui, float ix, float iy, float ox, float oy, int color) {
        // A non-positive outer radius gives nothing to draw, so the element is never queued.
        if (ox <= 0 || oy <= 0) {
            return;
        }
        // Screen-space bounding box of the outer ellipse, clipped to the current scissor.
        Matrix3x2f pose = new Matrix3x2f(gui.pose());
        // Extents round up, e.g. ox = 10.3 gives 11, so the box -11..11 covers the whole ellipse.
        int extentX = (int) Math.ceil(ox);
        int extentY = (int) Math.ceil(oy);
        ScreenRectangle bounds = new ScreenRectangle(-extentX, -extentY, 2 * extentX, 2 * extentY)
            .transformMaxBounds(pose);
        ScreenRectangle scissor = gui.scissorStack.peek();
        if (scissor != null) {
            bounds = bounds.intersection(scissor);
            // A null intersection means the ring lies fully outside the scissor, so it is skipped.
            if (bounds == null) {
                return;
            }
        }
        gui.guiRenderState.addGuiElement(new RingBand(pose, ix, iy, ox, oy, color, scissor, bounds));
    }

    @Override
    public void buildVertices(VertexConsumer vertices) {
        float radius = Math.max(ox, oy);
        // For example, radius 30 gives step 2, which is 64 quads.
        int step = radius > 40f ? 1 : radius > 12f ? 2 : 4;
        for (int i = 0; i < N; i += step) {
            // The modulo wraps the last segment back to angle index 0.
            int j = (i + step) % N;
            // Vertices go inner i, inner j, outer j, outer i, forming one quad of the band.
            vertices.addVertexWith2DPose(pose, ix * COS[i], iy * SIN[i]).setColor(color);
            vertices.addVertexWith2DPose(pose, ix * COS[j], iy * SIN[j]).setColor(color);
            vertices.addVertexWith2DPose(pose, ox * COS[j], oy * SIN[j]).setColor(color);
            vertices.addVertexWith2DPose(pose, ox * COS[i], oy * SIN[i]).setColor(color);
        }
    }

    @Override
    public RenderPipeline pipeline() {
        return RenderPipelines.GUI;
    }

    @Override
    public TextureSetup textureSetup() {
        return TextureSetup.noTexture();
    }

    @Nullable
    @Override
    public ScreenRectangle scissorArea() {
        return scissorArea;
    }
}
