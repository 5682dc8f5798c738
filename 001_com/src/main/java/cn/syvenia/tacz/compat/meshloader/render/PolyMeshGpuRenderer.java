/*
 * Holds poly-mesh gun draws queued during the frame in one static queue shared by all callers,
 * then draws them together in a single render pass over the main render target's colour and depth
 * views. Callers queue while rendering, and renderAtWorldFlush must then run once to draw and
 * empty the queue.
 */
package cn.syvenia.tacz.compat.meshloader.render;

import cn.syvenia.tacz.compat.meshloader.model.TaczPolyMeshGunModel;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.commands.RenderPass;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.client.Minecraft;

import org.joml.Matrix4f;

/** Poly-mesh gun draws queued during the frame, drawn together once the solid features are done. */
public final class PolyMeshGpuRenderer {
    /** One queued mesh draw at a pose and light. */
    public record Draw(TaczPolyMeshGunModel model, Matrix4f pose, int light) {
    }

    private static final List<Draw> QUEUE = new ArrayList<>();

    private PolyMeshGpuRenderer() {
    }

    public static void queue(TaczPolyMeshGunModel model, Matrix4f pose, int light) {
        // The pose is copied so later changes to the caller's matrix do not move a queued draw; a
        // model without a mesh is never queued, so the flush never sees it.
        if (model.getMesh() != null) QUEUE.add(new Draw(model, new Matrix4f(pose), light));
    }

    public static void renderAtWorldFlush() {
        // With nothing queued, no render pass is opened.
        if (QUEUE.isEmpty()) return;
        var target = Minecraft.getInstance().getMainRenderTarget();
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(() -> "tacz_poly_mesh",
                target.getColorTextureView(), Optional.empty(), target.getDepthTextureView(), OptionalDouble.empty())) {
            QUEUE.forEach(pass::draw);
        } finally {
            // Clearing in finally empties the queue even when the pass or a draw throws, so no
            // draw carries over into the next flush.
            QUEUE.clear();
        }
    }
}
