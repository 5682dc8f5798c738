/*
 * Produces a contour distance map for a stenciled lens and a Lookup describing how to read it.
 * prepare needs all three shaders from registerShaders, or it returns null. It draws the stencil
 * into the ocular target, seeds target 0, then ping-pongs between two shared targets. Those
 * targets are created on first use and reused until close destroys them.
 */
package com.tacz.guns.client.renderer.scope;

import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.tacz.guns.GunMod;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RegisterShadersEvent;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;

/**
 * Builds a distance map of the lens contour with the Jump Flooding Algorithm:
 * the stencil mask is drawn into the ocular target, seeded into a map of at most
 * MAX_SIZE pixels per side, then flooded with halving step sizes.
 */
@OnlyIn(Dist.CLIENT)
final class ScopeLensContour {
    private static final int MAX_SIZE = 512;
    /**
     * Ping-pong pair: each flood pass reads one target and writes the other.
     */
    private static final TextureTarget[] TARGETS = new TextureTarget[2];
    private static ShaderInstance maskShader;
    private static ShaderInstance seedShader;
    private static ShaderInstance distanceShader;

    private ScopeLensContour() {
    }

    static void registerShaders(RegisterShadersEvent event) {
        // Cleared first so that a failed load leaves nulls, and prepare then returns null instead
        // of using shaders from an earlier load.
        maskShader = null;
        seedShader = null;
        distanceShader = null;
        try {
            // Each callback stores its shader once it is loaded. An IOException skips any
            // registrations after it.
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                    new ResourceLocation(GunMod.MOD_ID, "scope_lens_mask"), DefaultVertexFormat.f_85814_),
                    s -> maskShader = s);
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                    new ResourceLocation(GunMod.MOD_ID, "scope_lens_seed"), DefaultVertexFormat.f_85814_),
                    s -> seedShader = s);
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                    new ResourceLocation(GunMod.MOD_ID, "scope_lens_distance"), DefaultVertexFormat.f_85814_),
                    s -> distanceShader = s);
        } catch (IOException exception) {
            GunMod.LOGGER.error("Could not load scope contour shaders; using elliptical lens edges", exception);
        }
    }

    static Lookup prepare(TextureTarget ocular, int mask, int screenWidth, int screenHeight,
                          float minU, float minV, float maxU, float maxV) {
        if (maskShader == null || seedShader == null || distanceShader == null) return null;
        // Screen rectangle of the lens, padded by two pixels and clamped to the screen
        int viewX = (int) Math.max(0.0D, Math.min(screenWidth, Math.floor((double) minU * screenWidth) - 2.0D));
        int viewY = (int) Math.max(0.0D, Math.min(screenHeight, Math.floor((double) minV * screenHeight) - 2.0D));
        int viewRight = (int) Math.max(0.0D, Math.min(screenWidth, Math.ceil((double) maxU * screenWidth) + 2.0D));
        int viewBottom = (int) Math.max(0.0D, Math.min(screenHeight, Math.ceil((double) maxV * screenHeight) + 2.0D));
        int viewWidth = viewRight - viewX;
        int viewHeight = viewBottom - viewY;
        // A lens lying wholly off screen clamps to an empty rectangle and gets no lookup.
        if (viewWidth <= 0 || viewHeight <= 0) return null;
        // The longer side is shrunk to at most 512. For 964x544 the scale is 512/964, giving a
        // 512x289 map. The outer min catches a float product that rounds just above 512.
        float scale = Math.min(1.0F, MAX_SIZE / (float) Math.max(viewWidth, viewHeight));
        int width = Math.min(MAX_SIZE, Math.max(1, (int) Math.ceil(viewWidth * scale)));
        int height = Math.min(MAX_SIZE, Math.max(1, (int) Math.ceil(viewHeight * scale)));

        RenderSystem.activeTexture(GL13.GL_TEXTURE0);
        for (int i = 0; i < TARGETS.length; ++i) {
            if (TARGETS[i] == null) {
                // Each target is allocated at full MAX_SIZE and only its width-by-height corner is
                // used, through the viewport. Nearest filtering returns exact texel values instead
                // of blends of neighbours.
                TARGETS[i] = new TextureTarget(MAX_SIZE, MAX_SIZE, false, Minecraft.f_91002_);
                TARGETS[i].m_83936_(GL11.GL_NEAREST);
            }
        }

        // Depth, blending, dithering and culling are off, so each quad writes the shader output
        // unchanged.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableBlend();
        GL11.glDisable(GL11.GL_DITHER);
        RenderSystem.disableCull();
        RenderSystem.colorMask(true, true, true, true);
        // Draw the stencil mask into the ocular target, then leave the
        // stencil state before sampling it as a texture.
        ocular.m_83947_(false);
        RenderSystem.viewport(0, 0, screenWidth, screenHeight);
        // The scissor limits the clear and both draws to the padded lens rectangle.
        RenderSystem.enableScissor(viewX, viewY, viewWidth, viewHeight);
        RenderSystem.clearColor(0.0F, 0.0F, 0.0F, 0.0F);
        RenderSystem.clear(GL11.GL_COLOR_BUFFER_BIT, Minecraft.f_91002_);
        GL11.glEnable(GL11.GL_STENCIL_TEST);
        RenderSystem.stencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_KEEP);
        RenderSystem.setShader(() -> maskShader);
        RenderSystem.stencilFunc(GL11.GL_EQUAL, mask, 0xFF);
        drawQuad();
        // Also draws where the stencil equals the complement of mask in its low eight bits; for
        // mask 1 that is 254. Every other pixel stays transparent black.
        RenderSystem.stencilFunc(GL11.GL_EQUAL, (~mask) & 0xFF, 0xFF);
        drawQuad();
        RenderSystem.disableScissor();
        GL11.glDisable(GL11.GL_STENCIL_TEST);

        TARGETS[0].m_83947_(false);
        RenderSystem.viewport(0, 0, width, height);
        RenderSystem.setShaderTexture(0, ocular.m_83975_());
        RenderSystem.setShader(() -> seedShader);
        seedShader.m_173356_("SourceSize").m_7971_(screenWidth, screenHeight);
        seedShader.m_173356_("MapSize").m_7971_(width, height);
        seedShader.m_173356_("MaskRect").m_5805_(viewX, viewY, viewWidth, viewHeight);
        drawQuad();

        int input = 0;
        // Steps start at the highest power of two below the longer side. For a 512-wide map,
        // highestOneBit(511) is 256, and the steps halve down to 1, nine passes in all.
        for (int step = Integer.highestOneBit(Math.max(width, height) - 1); step > 0; step >>= 1) {
            input = flood(input, 1 - input, width, height, viewWidth, viewHeight, step);
        }
        // An extra step-1 pass follows. Each call returns the target it wrote, so input names the
        // newest map; with ten passes, as in the 512 example, the result lands back in target 0.
        input = flood(input, 1 - input, width, height, viewWidth, viewHeight, 1);
        return new Lookup(TARGETS[input].m_83975_(), viewX, viewY, viewWidth, viewHeight, width, height);
    }

    private static int flood(int input, int output, int width, int height, int viewWidth, int viewHeight, int step) {
        TARGETS[output].m_83947_(false);
        RenderSystem.viewport(0, 0, width, height);
        RenderSystem.setShaderTexture(0, TARGETS[input].m_83975_());
        RenderSystem.setShader(() -> distanceShader);
        distanceShader.m_173356_("MapSize").m_7971_(width, height);
        // Screen pixels per map pixel on each axis, for example 964/512 ≈ 1.88 and 544/289 ≈ 1.88.
        distanceShader.m_173356_("PixelScale").m_7971_((float) viewWidth / width, (float) viewHeight / height);
        distanceShader.m_173356_("JumpStep").m_142617_(step);
        drawQuad();
        return output;
    }

    private static void drawQuad() {
        // One position-only quad spans clip space from -1 to 1, so the bound shader runs on every
        // pixel of the viewport and scissor.
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85814_);
        buffer.m_5483_(-1.0D, -1.0D, 0.0D).m_5752_();
        buffer.m_5483_(1.0D, -1.0D, 0.0D).m_5752_();
        buffer.m_5483_(1.0D, 1.0D, 0.0D).m_5752_();
        buffer.m_5483_(-1.0D, 1.0D, 0.0D).m_5752_();
        BufferUploader.m_231202_(buffer.m_231175_());
    }

    static void close() {
        for (int i = 0; i < TARGETS.length; ++i) {
            // Releases each target's buffers and nulls its slot, so the next prepare allocates
            // fresh ones.
            if (TARGETS[i] != null) TARGETS[i].m_83930_();
            TARGETS[i] = null;
        }
    }

    /**
     * x, y, width and height give the lens rectangle in screen pixels; mapWidth and mapHeight give
     * the used corner of the texture.
     */
    record Lookup(int texture, int x, int y, int width, int height, int mapWidth, int mapHeight) {
    }
}
