package com.tacz.guns.client.render.scope;

import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.tacz.guns.client.resource.pojo.display.attachment.ScopeLensConfig;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * The scope mask of each frame: where the scope's lens covers the screen (drawn into the mask target,
 * and as a bounding box in normalized device coordinates) and which lens it carries. The state of the
 * previous frame is kept, since most users need it before this frame's mask is drawn.
 */
public final class ScopeMaskRenderer {
    @Nullable
    static ScopeLensConfig lensLastFrame;
    @Nullable
    static ScopeLensConfig lensThisFrame;
    private static boolean maskThisFrame;
    private static boolean maskLastFrame;
    private static boolean viewmodelClipThisFrame;
    private static boolean viewmodelClipLastFrame;
    @Nullable
    private static float[] bounds;
    @Nullable
    private static TextureTarget target;

    private ScopeMaskRenderer() {
    }

    /** Starts a frame: this frame's mask becomes last frame's. */
    static void beginFrame() {
        lensLastFrame = lensThisFrame;
        maskLastFrame = maskThisFrame;
        viewmodelClipLastFrame = viewmodelClipThisFrame;
        lensThisFrame = null;
        maskThisFrame = false;
        viewmodelClipThisFrame = false;
        bounds = null;
    }

    /**
     * Draws a scope's lens into the mask. The corners are the lens outline in the pose's space; the
     * pose and the projection mirrored for the bound projection buffer place them on screen.
     */
    public static void submitMask(@Nullable ScopeLensConfig lens, Matrix4fc pose, List<Vector3f> corners,
                                  boolean viewmodelClip) {
        var main = Minecraft.getInstance().getMainRenderTarget();
        if (target == null || target.width != main.width || target.height != main.height) {
            if (target != null) target.destroyBuffers();
            target = new TextureTarget("tacz_scope_mask", main.width, main.height, GpuFormat.RED8_UNORM, null);
        }
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
                () -> "tacz_scope_mask", target.getColorTextureView(),
                maskThisFrame ? Optional.empty() : Optional.of(new Vector4f(0)))) {
            pass.draw(corners);
        }
        maskThisFrame = true;
        viewmodelClipThisFrame |= viewmodelClip;
        lensThisFrame = lens;
        Matrix4fc projection = ScopeProjection.current();
        if (projection == null || corners.isEmpty()) {
            return;
        }
        Matrix4f toClip = new Matrix4f(projection).mul(pose);
        float[] box = bounds == null ? new float[]{1, 1, -1, -1} : bounds;
        for (Vector3f corner : corners) {
            Vector4f clip = toClip.transform(new Vector4f(corner, 1));
            if (clip.w <= 1.0E-6F) {
                continue;
            }
            float x = Math.clamp(clip.x / clip.w, -1, 1), y = Math.clamp(clip.y / clip.w, -1, 1);
            box[0] = Math.min(box[0], x);
            box[1] = Math.min(box[1], y);
            box[2] = Math.max(box[2], x);
            box[3] = Math.max(box[3], y);
        }
        bounds = box[0] < box[2] && box[1] < box[3] ? box : bounds;
    }

    @Nullable
    static TextureTarget target() {
        return target;
    }

    static boolean hasMaskThisFrame() {
        return maskThisFrame;
    }

    static boolean hadMaskLastFrame() {
        return maskLastFrame;
    }

    static boolean wasViewmodelClipMaskLastFrame() {
        return viewmodelClipLastFrame;
    }

    static boolean isViewmodelClipMaskThisFrame() {
        return viewmodelClipThisFrame;
    }

    static boolean hasMaskBounds() {
        return bounds != null;
    }

    /** min x, min y, max x, max y in normalized device coordinates; the whole screen without bounds. */
    static float[] maskBoundsNdc() {
        return bounds == null ? new float[]{-1, -1, 1, 1} : bounds.clone();
    }
}
