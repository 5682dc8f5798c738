package com.tacz.guns.client.render.scope;

import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.client.model.bedrock.BedrockPart;
import com.tacz.guns.client.renderer.snapshot.BedrockRenderSnapshot;

import java.util.ArrayDeque;
import java.util.List;

/**
 * Submits a scope's etched and illuminated reticle parts as captured snapshots.
 */
final class ReticleGeometry {
    private ReticleGeometry() {
    }

    static void submit(IReticleRenderer.Context ctx, ScopeNodeSet nodes) {
        // Fades in once aiming progress passes 0.35.
        float alpha = Math.clamp((ctx.aimingProgress() - 0.35f) / 0.65f, 0f, 1f);
        if (alpha == 0f) {
            return;
        }
        // Etched parts only draw while the mask is active.
        List<BedrockPart> divisions = ctx.maskActive() ? nodes.etchedReticle() : List.of();
        for (BedrockPart part : divisions) {
            capture(ctx, part, alpha).submitLayers(ctx::submit);
        }
        for (BedrockPart part : nodes.illuminatedReticle()) {
            // Skip parts already drawn as or under an etched part, and parts nested under another illuminated part.
            if (divisions.contains(part) || belowAny(part, divisions) || belowAny(part, nodes.illuminatedReticle())) {
                continue;
            }
            BedrockRenderSnapshot snapshot = capture(ctx, part, alpha);
            if (!ctx.maskActive()) {
                // Without the mask only thin marks are kept.
                snapshot = snapshot.filterCubes(ReticleMarkFilter::isThinMark);
            }
            if (!snapshot.isEmpty()) {
                ctx.submit(snapshot, true);
            }
        }
    }

    /** Whether any ancestor of the part is one of the given roots. */
    private static boolean belowAny(BedrockPart part, List<BedrockPart> roots) {
        for (BedrockPart p = part.getParent(); p != null; p = p.getParent()) {
            if (roots.contains(p)) {
                return true;
            }
        }
        return false;
    }

    private static BedrockRenderSnapshot capture(IReticleRenderer.Context ctx, BedrockPart part, float alpha) {
        PoseStack pose = ctx.poseStack();
        ArrayDeque<BedrockPart> chain = new ArrayDeque<>();
        // push adds at the head, so iteration runs from the root down to the part and transforms
        // apply parent-first.
        for (BedrockPart p = part; p != null; p = p.getParent()) {
            chain.push(p);
        }
        // Force the part visible for the capture, then restore it.
        boolean visible = part.visible;
        // Paired with popPose in the finally block so the caller's pose is left as it was.
        pose.pushPose();
        try {
            part.visible = true;
            for (BedrockPart p : chain) {
                p.translateAndRotateAndScale(pose);
            }
            return BedrockRenderSnapshot.captureSubtree(
                    part,
                    pose,
                    ctx.displayContext(),
                    ctx.light(),
                    ctx.overlay(),
                    1.0f,
                    1.0f,
                    1.0f,
                    alpha);
        } finally {
            part.visible = visible;
            pose.popPose();
        }
    }
}
