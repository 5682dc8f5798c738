package com.tacz.guns.client.render.scope;

import cn.syvenia.simplebedrockmodel.api.event.RenderTickEvent;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.tacz.guns.client.resource.pojo.display.attachment.ScopeLensConfig;

import java.util.Optional;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/**
 * The scope's own pipelines and its place in each frame: at the frame's start the mask and lens of
 * the last frame roll over and the heat capture is armed; at the end of the main pass the heat bodies
 * are drawn; once the viewmodel has drawn the mask, the lens effect is applied where the mask is.
 */
public final class ScopeRenderTypes {
    static final RenderPipeline LENS = RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("tacz", "pipeline/scope_lens"))
            .withVertexShader(Identifier.fromNamespaceAndPath("tacz", "core/scope_lens"))
            .withFragmentShader(Identifier.fromNamespaceAndPath("tacz", "core/scope_lens"))
            .withCull(false).build();
    private static boolean initialized;

    private ScopeRenderTypes() {
    }

    public static void init() {
        if (initialized) return;
        initialized = true;
        ScopePipelinePrewarm.touch(LENS);
        // A frame starts before the level is extracted, so the heat capture is armed before the
        // entities it reads are extracted.
        RenderTickEvent.EVENT.register(mc -> {
            ScopePipRenderer.beginFrame();
            ScopeMaskRenderer.beginFrame();
            ScopeLensFrame.beginFrame(mc);
        });
        LevelRenderEvents.START_MAIN.register(context -> {
            ScopeThermalCapture.beginWorldPass();
            ScopePipelinePrewarm.prewarm();
        });
        LevelRenderEvents.END_MAIN.register(context -> ScopeThermalCapture.finish(Minecraft.getInstance().getMainRenderTarget(),
                context.levelState().cameraRenderState));
    }

    /** Once the viewmodel has drawn this frame's scope mask: the lens effect where the mask is. */
    public static void applyLens() {
        ScopeLensConfig lens = ScopeLensFrame.current();
        if (lens == null) return;
        var target = Minecraft.getInstance().getMainRenderTarget();
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
                () -> "tacz_scope_lens", target.getColorTextureView(), Optional.empty())) {
            pass.draw(ScopeLensFrame.uniforms(lens, ScopeThermalCapture.current() != null));
        }
    }
}
