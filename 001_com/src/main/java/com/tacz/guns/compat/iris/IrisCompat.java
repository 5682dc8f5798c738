package com.tacz.guns.compat.iris;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.fabricmc.loader.api.FabricLoader;
import net.irisshaders.iris.api.v0.IrisApi;
import net.irisshaders.iris.api.v0.IrisProgram;

/**
 * The project's questions to Iris. Without Iris installed every answer is "no" and pipeline
 * assignments do nothing; Iris's classes are only touched when it is loaded.
 */
public final class IrisCompat {
    private static final boolean LOADED = FabricLoader.getInstance().isModLoaded("iris");

    private IrisCompat() {
    }

    public static boolean isUsingRenderPack() {
        return LOADED && IrisApi.getInstance().isShaderPackInUse();
    }

    public static boolean hasActiveIrisPack() {
        return isUsingRenderPack();
    }

    public static boolean isRenderShadow() {
        return LOADED && IrisApi.getInstance().isRenderingShadowPass();
    }

    /** Shader packs draw the world their own way; the scope mask is not drawn under one. */
    public static boolean shouldDisableScopeMaskUnderShaderPack() {
        return isUsingRenderPack();
    }

    public static void assignEmissivePipeline(RenderPipeline pipeline) {
        if (LOADED) IrisApi.getInstance().assignPipeline(pipeline, IrisProgram.EMISSIVE_ENTITIES);
    }

    public static void assignEntityPipeline(RenderPipeline pipeline, boolean hand, boolean translucent) {
        if (LOADED) {
            IrisApi.getInstance().assignPipeline(pipeline, hand
                    ? translucent ? IrisProgram.HAND_TRANSLUCENT : IrisProgram.HAND
                    : translucent ? IrisProgram.ENTITIES_TRANSLUCENT : IrisProgram.ENTITIES);
        }
    }

    public static void assignRackOutlinePipeline(RenderPipeline pipeline) {
        if (LOADED) IrisApi.getInstance().assignPipeline(pipeline, IrisProgram.LINES);
    }
}
