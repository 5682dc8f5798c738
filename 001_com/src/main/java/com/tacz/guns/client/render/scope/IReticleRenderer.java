package com.tacz.guns.client.render.scope;

import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.client.renderer.snapshot.BedrockRenderSnapshot;

import net.minecraft.world.item.ItemDisplayContext;

/** Draws a scope's reticle. */
public interface IReticleRenderer {
    /** The reticle of a scope model: its etched and illuminated parts as snapshots. */
    IReticleRenderer GEOMETRY = ReticleGeometry::submit;

    void submit(Context context, ScopeNodeSet nodes);

    /** What one reticle draw is given, and where its captured parts go. */
    interface Context {
        PoseStack poseStack();

        ItemDisplayContext displayContext();

        int light();

        int overlay();

        float aimingProgress();

        /** Whether the scope mask is drawn this frame, so etched parts can be clipped to it. */
        boolean maskActive();

        void submit(BedrockRenderSnapshot snapshot, boolean illuminated);
    }
}
