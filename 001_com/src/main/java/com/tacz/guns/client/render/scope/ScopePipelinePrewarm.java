package com.tacz.guns.client.render.scope;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Pipelines the scope and effect materials build are compiled ahead of their first draw, so the
 * first aim or shot does not stall. The heat capture draws with Iris's pipeline overrides bypassed.
 */
public final class ScopePipelinePrewarm {
    private static final Set<RenderPipeline> PENDING = new LinkedHashSet<>();
    private static boolean irisBypass;

    private ScopePipelinePrewarm() {
    }

    public static void touch(RenderPipeline pipeline) {
        PENDING.add(pipeline);
    }

    /** Compiles the pipelines touched since the last call. */
    static void prewarm() {
        for (RenderPipeline pipeline : PENDING) {
            RenderSystem.getDevice().precompilePipeline(pipeline);
        }
        PENDING.clear();
    }

    /** Returns whether the bypass was already on; pass it to {@link #exitIrisBypass}. */
    public static boolean enterIrisBypass() {
        boolean previous = irisBypass;
        irisBypass = true;
        return previous;
    }

    public static void exitIrisBypass(boolean previous) {
        irisBypass = previous;
    }
}
