package com.tacz.guns.client.render.scope;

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
 * The scope's own pipelines and its place in each frame: at the start of the main pass the mask and
 * lens of the last frame roll over and the heat capture is armed; at its end the heat bodies are
 * drawn and the lens effect is applied where the mask is.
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
        LevelRenderEvents.START_MAIN.register(context -> {
            Minecraft mc = Minecraft.getInstance();
            ScopePipRenderer.beginFrame();
            ScopeMaskRenderer.beginFrame();
            ScopeLensFrame.beginFrame(mc);
            ScopeThermalCapture.beginWorldPass();
            ScopePipelinePrewarm.prewarm();
        });
        LevelRenderEvents.END_MAIN.register(context -> {
            Minecraft mc = Minecraft.getInstance();
            ScopeThermalCapture.finish(mc.getMainRenderTarget(), context.levelState().cameraRenderState);
            ScopeLensConfig lens = ScopeLensFrame.current();
            if (lens == null) return;
            var target = mc.getMainRenderTarget();
            try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
                    () -> "tacz_scope_lens", target.getColorTextureView(), Optional.empty())) {
                pass.draw(ScopeLensFrame.uniforms(lens, ScopeThermalCapture.current() != null));
            }
        });
    }
}
