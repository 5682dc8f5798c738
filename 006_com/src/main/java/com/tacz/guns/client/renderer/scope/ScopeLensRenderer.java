/*
 * Draws an experimental optical scope lens: the scope's eyepiece area of the screen is redrawn
 * through a lens shader, and the reticle is drawn over it. Each time a scope is drawn, capture()
 * checks whether the lens can be used. It measures the eyepiece's screen rectangle with a Bounds
 * consumer, copies the current stencil into a pooled capture target, records the reticle geometry
 * and queues a Lens. Later, render() goes through the queued lenses. For each one it writes onto
 * the screen colour texture, limited to the lens's stencil value, runs the shader over a disc and
 * then uploads the reticle buffers. Calls must come in the order registerShader, then capture
 * within a frame, then render, and both CAPTURES and LENSES are shared static state.
 */
package com.tacz.guns.client.renderer.scope;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.tacz.guns.GunMod;
import com.tacz.guns.client.resource.pojo.display.attachment.ScopeLensConfig;
import com.tacz.guns.compat.oculus.OculusCompat;
import com.tacz.guns.config.client.RenderConfig;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RegisterShadersEvent;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryStack;

@OnlyIn(Dist.CLIENT)
public final class ScopeLensRenderer {
    /**
     * The disc has 90 rim steps, so buildSurface emits one centre vertex plus 91 rim vertices. The
     * last rim vertex repeats angle 0 at 2π and closes the fan.
     */
    private static final int SEGMENTS = 90;
    /**
     * Fixed depth given to every vertex of the lens disc.
     */
    private static final float SURFACE_Z = -90.0f;

    /**
     * Stays null until the shader callback fires, and also when loading failed; capture and render
     * both check it before doing any lens work.
     */
    private static ShaderInstance shader;
    /**
     * Pool of capture targets. The i-th lens captured in a frame reuses entry i, the list only
     * grows, and close tears the targets down.
     */
    private static final List<Capture> CAPTURES = new ArrayList<>();
    /**
     * Lenses queued since the last beginFrame; render consumes them and empties the list.
     */
    private static final List<Lens> LENSES = new ArrayList<>();

    private ScopeLensRenderer() {
    }

    public static void registerShader(RegisterShadersEvent event) {
        // Drops any queued lenses before shaders reload, so nothing left over is drawn with a
        // shader that is being replaced.
        beginFrame();
        ScopeThermalRenderer.registerShader(event);
        ScopeLensContour.registerShaders(event);
        // Cleared first so that if this reload fails, lens rendering stays off instead of using
        // the previous instance.
        shader = null;
        try {
            event.registerShader(
                    new ShaderInstance(event.getResourceProvider(), new ResourceLocation("tacz", "scope_lens"),
                            DefaultVertexFormat.f_85814_), loaded -> shader = loaded);
        } catch (IOException exception) {
            // With shader left null, capture returns false from its first check.
            GunMod.LOGGER.error("Could not load experimental scope lens shader; using normal scopes", exception);
        }
    }

    /** 在一帧开始销毁残留缓冲。 */
    public static void beginFrame() {
        // Releases the thermal renderer's per-frame data along with this class's own.
        ScopeThermalRenderer.beginFrame();
        // Buffers that were already uploaded had their fields set to null, so only leftovers, such
        // as those of a skipped lens, reach m_231200_ here.
        for (Lens lens : LENSES) {
            if (lens.surface != null) {
                lens.surface.m_231200_();
            }
            for (Draw draw : lens.reticle) {
                if (draw.vertices != null) {
                    draw.vertices.m_231200_();
                }
            }
        }
        // Emptying the queue makes the next capture start again at CAPTURES index 0.
        LENSES.clear();
    }

    /** 把当前帧缓冲的模板复制到捕获目标，记录镜片范围与准星缓冲，供 render 时合成。 */
    public static boolean capture(float centerX, float centerY, float radius, int stencil, ScopeLensConfig config,
                                  Consumer<VertexConsumer> ocular, Consumer<MultiBufferSource> reticle) {
        // Returns false before touching any GL state when the lens cannot be used: no shader,
        // setting off, a near-zero radius, or an Oculus shadow pass.
        if (shader == null || !RenderConfig.EXPERIMENTAL_SCOPE_LENS.get() || radius <= 0.001f
                || OculusCompat.isRenderShadow()) {
            return false;
        }
        Minecraft mc = Minecraft.m_91087_();
        RenderTarget source = mc.m_91385_();
        // A binding of 0 is the default framebuffer. The draw framebuffer must also have a stencil
        // attachment, because the lens mask is read from it.
        int sourceBinding = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        if (sourceBinding == 0 || source.f_83915_ <= 0 || source.f_83916_ <= 0
                || GL30.glGetFramebufferAttachmentParameteri(GL30.GL_DRAW_FRAMEBUFFER, GL30.GL_STENCIL_ATTACHMENT,
                GL30.GL_FRAMEBUFFER_ATTACHMENT_OBJECT_TYPE) == 0) {
            return false;
        }
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer viewport = stack.mallocInt(4);
            GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewport);
            // The viewport must cover the whole main target at the origin. The blit below copies
            // the full size at the same coordinates, and the lens UVs are full-screen fractions.
            if (viewport.get(0) != 0 || viewport.get(1) != 0 || viewport.get(2) != source.f_83915_
                    || viewport.get(3) != source.f_83916_) {
                return false;
            }
            // 用当前投影与模型视图矩阵求出目镜在屏幕上的范围。
            Matrix4f projection = new Matrix4f(RenderSystem.getProjectionMatrix());
            Matrix4f modelView = new Matrix4f(RenderSystem.getModelViewMatrix());
            // Projection times model-view, so each eyepiece vertex given to Bounds is mapped
            // straight to clip space.
            Bounds bounds = new Bounds(new Matrix4f(projection).mul(modelView));
            // The caller draws the eyepiece into Bounds; only the vertex positions are used.
            ocular.accept(bounds);
            if (!bounds.isValid()) {
                return false;
            }

            // The read and draw bindings, scissor state and unit-0 texture saved here are all put
            // back in the finally block below.
            int readBinding = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
            boolean scissor = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
            int activeTexture = GlStateManager._getActiveTexture();
            RenderSystem.activeTexture(GL13.GL_TEXTURE0);
            int texture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
            try {
                // The scissor test would clip the framebuffer blit, so it is turned off while the
                // stencil is copied.
                RenderSystem.disableScissor();
                // Picks the pooled target for this lens's position in the queue.
                Capture capture = prepareCapture(source.f_83915_, source.f_83916_, viewport, stack);
                GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, sourceBinding);
                GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, capture.target.f_83920_);
                // Copies only the stencil, which GL requires to use nearest filtering. Later
                // lenses drawn into the same framebuffer cannot change this lens's mask.
                GlStateManager._glBlitFrameBuffer(0, 0, source.f_83915_, source.f_83916_, 0, 0,
                        source.f_83915_, source.f_83916_, GL11.GL_STENCIL_BUFFER_BIT, GL11.GL_NEAREST);
                // If the reticle callback throws, the builders it started are closed out through
                // discard, so the next capture starts them fresh. The exception is then rethrown
                // after the finally block restores state.
                try {
                    reticle.accept(capture.reticle);
                } catch (RuntimeException e) {
                    capture.reticle.discard();
                    throw e;
                }
                // Uses the projection and model-view captured above, so render can draw the disc
                // and the reticle in the same space as the eyepiece was.
                LENSES.add(new Lens(capture, stencil, projection, modelView, config, bounds,
                        buildSurface(capture.surface, centerX, centerY, radius), capture.reticle.finish()));
                return true;
            } finally {
                // The draw binding is restored to sourceBinding, the framebuffer that was bound
                // when capture was entered.
                GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readBinding);
                GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, sourceBinding);
                RenderSystem.activeTexture(GL13.GL_TEXTURE0);
                GlStateManager._bindTexture(texture);
                RenderSystem.activeTexture(activeTexture);
                if (scissor) {
                    GlStateManager._enableScissorTest();
                } else {
                    RenderSystem.disableScissor();
                }
            }
        }
    }

    /**
     * Reuses pool slot LENSES.size() when its target exists, has a framebuffer id of at least 0
     * and matches the screen size. For example, the second lens in a frame takes CAPTURES.get(1).
     * Otherwise the slot is created or resized.
     */
    private static Capture prepareCapture(int width, int height, IntBuffer viewport, MemoryStack stack) {
        int depth = LENSES.size();
        Capture capture = depth < CAPTURES.size() ? CAPTURES.get(depth) : null;
        if (capture != null && capture.target.f_83920_ >= 0 && capture.target.f_83915_ == width
                && capture.target.f_83916_ == height) {
            return capture;
        }

        // Depth test, clear values and the viewport are saved here, and the finally block restores
        // them around the creation or resize.
        boolean depthTest = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        double depthValue = GL11.glGetDouble(GL11.GL_DEPTH_CLEAR_VALUE);
        FloatBuffer clear = stack.mallocFloat(4);
        GL11.glGetFloatv(GL11.GL_COLOR_CLEAR_VALUE, clear);
        try {
            if (capture == null) {
                capture = new Capture(width, height);
                CAPTURES.add(capture);
            } else {
                // An existing slot whose size no longer matches the screen is resized in place
                // instead of being replaced.
                capture.target.m_83941_(width, height, Minecraft.f_91002_);
            }
            capture.target.m_83936_(GL11.GL_LINEAR);
            return capture;
        } finally {
            if (depthTest) {
                RenderSystem.enableDepthTest();
            } else {
                RenderSystem.disableDepthTest();
            }
            RenderSystem.viewport(viewport.get(0), viewport.get(1), viewport.get(2), viewport.get(3));
            RenderSystem.clearColor(clear.get(0), clear.get(1), clear.get(2), clear.get(3));
            RenderSystem.clearDepth(depthValue);
        }
    }

    /**
     * Does nothing when no lens was captured. In every other case, the finally block clears the
     * queue even if drawing throws.
     */
    public static void render() {
        if (LENSES.isEmpty()) {
            return;
        }
        RenderTarget screen = Minecraft.m_91087_().m_91385_();
        // Resources close in reverse order, so RenderState restores GL state while its buffers,
        // taken from this MemoryStack, are still valid.
        try (MemoryStack stack = MemoryStack.stackPush();
             RenderState state = new RenderState(stack)) {
            PoseStack matrices = RenderSystem.getModelViewStack();
            // Pushes the model-view stack because each lens replaces the top matrix; it is popped
            // in the finally block.
            matrices.m_85836_();
            try {
                RenderSystem.disableScissor();
                for (Lens lens : LENSES) {
                    TextureTarget capture = lens.capture.target;
                    // Skips a lens whose capture size no longer matches the screen, for example
                    // after a resize between capture and render, or when the screen has no colour
                    // texture. Its buffers are then released by beginFrame.
                    if (capture.f_83915_ != screen.f_83915_ || capture.f_83916_ != screen.f_83916_
                            || screen.m_83975_() < 0) {
                        continue;
                    }
                    // Builds a contour lookup only when the config asks for edge effects. The lens
                    // rectangle is passed as UV bounds: a centre of 0.5 with a radius of 0.1 gives
                    // 0.4 to 0.6.
                    ScopeLensContour.Lookup contour = shader != null
                            && RenderConfig.EXPERIMENTAL_SCOPE_LENS.get()
                            && lens.config.hasEdgeEffects()
                            ? ScopeLensContour.prepare(capture, lens.stencil, screen.f_83915_, screen.f_83916_,
                            lens.centerU - lens.radiusU, lens.centerV - lens.radiusV,
                            lens.centerU + lens.radiusU, lens.centerV + lens.radiusV) : null;
                    // After m_83947_, the capture's colour attachment is swapped for the screen's
                    // colour texture. Drawing then lands on the screen image while the stencil
                    // test uses the mask copied in capture.
                    capture.m_83947_(false);
                    GlStateManager._glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0,
                            GL11.GL_TEXTURE_2D, screen.m_83975_(), 0);
                    try {
                        RenderSystem.viewport(0, 0, screen.f_83915_, screen.f_83916_);
                        // Puts back the matrices recorded in capture, so the disc and the reticle
                        // line up with where the eyepiece was drawn.
                        RenderSystem.setProjectionMatrix(lens.projection, VertexSorting.f_276450_);
                        matrices.m_166856_();
                        matrices.m_252931_(lens.modelView);
                        RenderSystem.applyModelViewMatrix();
                        GL11.glEnable(GL11.GL_STENCIL_TEST);
                        // Only pixels whose copied stencil equals this lens's value are touched,
                        // and the stencil itself is never changed.
                        RenderSystem.stencilFunc(GL11.GL_EQUAL, lens.stencil, 0xFF);
                        RenderSystem.stencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_KEEP);
                        RenderSystem.colorMask(true, true, true, true);
                        // Checked again at render time; if the shader or the setting is gone, only
                        // the reticle is drawn.
                        if (shader != null && RenderConfig.EXPERIMENTAL_SCOPE_LENS.get()) {
                            drawLens(lens, screen.f_83915_, screen.f_83916_, contour);
                        }
                        // The reticle is drawn after the lens, so it lies on top of the distorted
                        // image.
                        for (Draw draw : lens.reticle) {
                            draw.type.m_110185_();
                            try {
                                // Repeated after each render type's setup, so the capture target
                                // is bound and depth is off whatever that setup changed.
                                capture.m_83947_(false);
                                RenderSystem.disableDepthTest();
                                RenderSystem.depthMask(false);
                                BufferBuilder.RenderedBuffer vertices = draw.vertices;
                                // The field is cleared before the upload, so beginFrame never
                                // calls m_231200_ on a buffer that was already handed over, even
                                // if the upload throws.
                                draw.vertices = null;
                                BufferUploader.m_231202_(vertices);
                            } finally {
                                draw.type.m_110188_();
                            }
                        }
                    } finally {
                        // Reattaches the capture's own texture, leaving the pooled target as
                        // prepareCapture expects to reuse it.
                        capture.m_83947_(false);
                        GlStateManager._glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0,
                                GL11.GL_TEXTURE_2D, capture.m_83975_(), 0);
                    }
                }
            } finally {
                // Clears the queue and releases any buffers of skipped lenses, then restores the
                // model-view stack.
                beginFrame();
                matrices.m_85849_();
                RenderSystem.applyModelViewMatrix();
            }
        }
    }

    private static void drawLens(Lens lens, int width, int height, ScopeLensContour.Lookup contour) {
        RenderSystem.activeTexture(GL13.GL_TEXTURE0);
        int texture = lens.capture.target.m_83975_();
        GlStateManager._bindTexture(texture);
        // 从当前帧缓冲复制屏幕颜色到捕获纹理。
        GlStateManager._glCopyTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, 0, 0, width, height);
        RenderSystem.setShaderTexture(0, texture);
        // Sampler 1 falls back to the screen copy when the thermal renderer has no texture.
        // Sampler 2 falls back to the same copy when there is no contour, and ContourReady tells
        // the shader which case applies.
        RenderSystem.setShaderTexture(1, ScopeThermalRenderer.textureOr(texture, width, height));
        RenderSystem.setShaderTexture(2, contour != null ? contour.texture() : texture);
        RenderSystem.setShader(() -> shader);
        shader.m_173356_("ScreenSize").m_7971_(width, height);
        shader.m_173356_("LensCenter").m_7971_(lens.centerU, lens.centerV);
        shader.m_173356_("LensRadius").m_7971_(lens.radiusU, lens.radiusV);
        shader.m_173356_("ContourReady").m_142617_(contour != null ? 1 : 0);
        if (contour != null) {
            shader.m_173356_("ContourRect").m_5805_(contour.x(), contour.y(), contour.width(), contour.height());
            shader.m_173356_("ContourSize").m_7971_(contour.mapWidth(), contour.mapHeight());
        }
        ScopeLensConfig config = lens.config;
        shader.m_173356_("Distortion").m_5985_(config.getDistortion());
        shader.m_173356_("Aberration").m_5985_(config.getAberration());
        shader.m_173356_("EdgeWidth").m_5985_(config.getEdgeWidth());
        shader.m_173356_("VignetteStrength").m_5985_(config.getVignetteStrength());
        shader.m_173356_("VignetteWidth").m_5985_(config.getVignetteWidth());
        int tint = config.getTint();
        float strength = config.getTintStrength();
        // Blends white toward the tint by strength. For example, with tint 0xFF8000 and strength
        // 0.5 this gives about (1.0, 0.75, 0.5). A strength of 0 leaves the colour unchanged, and
        // 1 gives the full tint.
        shader.m_173356_("LensTint").m_5889_(
                1.0f + ((tint >> 16 & 0xFF) / 255.0f - 1.0f) * strength,
                1.0f + ((tint >> 8 & 0xFF) / 255.0f - 1.0f) * strength,
                1.0f + ((tint & 0xFF) / 255.0f - 1.0f) * strength);
        ScopeVisionMode visionMode = config.getVisionMode();
        // Thermal modes fall back to NORMAL when thermal scopes are disabled. The enum ordinal is
        // sent, so the enum order must match the shader.
        if (visionMode.isThermal() && !RenderConfig.SCOPE_THERMAL_ENABLE.get()) {
            visionMode = ScopeVisionMode.NORMAL;
        }
        shader.m_173356_("VisionMode").m_142617_(visionMode.ordinal());
        shader.m_173356_("VisionGain").m_5985_(config.getVisionGain());
        shader.m_173356_("VisionNoise").m_5985_(config.getVisionNoise());
        // Wraps every 60 seconds; for example, 125,500 ms gives 5.5.
        shader.m_173356_("SensorTime").m_5985_((Util.m_137550_() % 60000L) / 1000.0f);
        shader.m_173356_("ThermalReady").m_142617_(ScopeThermalRenderer.isReady(width, height) ? 1 : 0);
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.disableBlend();
        // Cleared before the upload for the same reason as the reticle vertices.
        BufferBuilder.RenderedBuffer surface = lens.surface;
        lens.surface = null;
        BufferUploader.m_231202_(surface);
    }

    /**
     * Makes a triangle fan with the centre first and the rim from angle 0 to 2π. It is in the
     * coordinate space of the matrices saved with the lens, and the radius uses the same units as
     * cx and cy.
     */
    private static BufferBuilder.RenderedBuffer buildSurface(BufferBuilder builder, float cx, float cy, float radius) {
        builder.m_166779_(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.f_85814_);
        builder.m_5483_(cx, cy, SURFACE_Z).m_5752_();
        for (int i = 0; i <= SEGMENTS; i++) {
            double angle = Math.PI * 2 * i / SEGMENTS;
            float x = (float) Math.cos(angle);
            float y = (float) Math.sin(angle);
            builder.m_5483_(cx + x * radius, cy + y * radius, SURFACE_Z).m_5752_();
        }
        return builder.m_231175_();
    }

    /**
     * When called off the render thread, it reschedules itself there and returns, because GL
     * objects must be freed on that thread.
     */
    public static void close() {
        if (!RenderSystem.isOnRenderThread()) {
            RenderSystem.recordRenderCall(ScopeLensRenderer::close);
            return;
        }
        beginFrame();
        ScopeThermalRenderer.close();
        ScopeLensContour.close();
        for (Capture capture : CAPTURES) {
            capture.target.m_83930_();
        }
    }

    /**
     * One pooled slot: a stencil-enabled target for the copied mask and the screen copy, a builder
     * for the disc, and reticle buffers reused across frames.
     */
    private static final class Capture {
        final TextureTarget target;
        final BufferBuilder surface = new BufferBuilder(4096);
        final ReticleBuffers reticle = new ReticleBuffers();

        Capture(int width, int height) {
            target = new TextureTarget(width, height, true, Minecraft.f_91002_);
            // The target needs a stencil buffer to receive the blit in capture.
            target.enableStencil();
        }
    }

    /**
     * One queued lens. The centre and half-extent are in 0-to-1 screen units, worked out from the
     * eyepiece bounds; for example, minU 0.4 and maxU 0.6 give centreU 0.5 and radiusU 0.1. The
     * surface field is mutable so drawLens can null it once uploaded.
     */
    private static final class Lens {
        final Capture capture;
        final ScopeLensConfig config;
        final int stencil;
        final Matrix4f projection;
        final Matrix4f modelView;
        final float centerU;
        final float centerV;
        final float radiusU;
        final float radiusV;
        BufferBuilder.RenderedBuffer surface;
        final List<Draw> reticle;

        Lens(Capture capture, int stencil, Matrix4f projection, Matrix4f modelView, ScopeLensConfig config,
             Bounds bounds, BufferBuilder.RenderedBuffer surface, List<Draw> reticle) {
            this.capture = capture;
            this.config = config;
            this.stencil = stencil;
            this.projection = projection;
            this.modelView = modelView;
            centerU = (bounds.minU + bounds.maxU) * 0.5f;
            centerV = (bounds.minV + bounds.maxV) * 0.5f;
            radiusU = (bounds.maxU - bounds.minU) * 0.5f;
            radiusV = (bounds.maxV - bounds.minV) * 0.5f;
            this.surface = surface;
            this.reticle = reticle;
        }
    }

    /**
     * One finished reticle batch; vertices is set to null once uploaded, so beginFrame skips it.
     */
    private static final class Draw {
        final RenderType type;
        BufferBuilder.RenderedBuffer vertices;

        Draw(RenderType type, BufferBuilder.RenderedBuffer vertices) {
            this.type = type;
            this.vertices = vertices;
        }
    }

    /**
     * builders keeps one BufferBuilder per render type across frames, and active holds those begun
     * for the current capture. LinkedHashMap keeps the order of first request, so batches are
     * drawn in that order.
     */
    private static final class ReticleBuffers implements MultiBufferSource {
        final Map<RenderType, BufferBuilder> builders = new LinkedHashMap<>();
        final Map<RenderType, BufferBuilder> active = new LinkedHashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            // The first request for a type in this capture begins its builder; later requests get
            // the same one without beginning it again.
            return active.computeIfAbsent(type, value -> {
                BufferBuilder builder = builders.computeIfAbsent(value,
                        owner -> new BufferBuilder(owner.m_110507_()));
                builder.m_166779_(value.m_173186_(), value.m_110508_());
                return builder;
            });
        }

        /**
         * Finishes each active builder into a Draw, in request order. It then empties active, so
         * the next capture begins its builders afresh.
         */
        List<Draw> finish() {
            List<Draw> draws = new ArrayList<>();
            active.forEach((type, builder) -> draws.add(new Draw(type, builder.m_231175_())));
            active.clear();
            return draws;
        }

        /**
         * Finishes and releases whatever this capture started, leaving no builder half-built after
         * a failed reticle callback.
         */
        void discard() {
            for (BufferBuilder builder : active.values()) {
                builder.m_231175_().m_231200_();
            }
            active.clear();
        }
    }

    /**
     * Collects only positions: each vertex is projected and divided by w, then mapped from the -1
     * to 1 range to 0 to 1. For example, an x of 0.2 gives u 0.6. Colour, UV, normal and end calls
     * are ignored.
     */
    private static final class Bounds implements VertexConsumer {
        final Matrix4f projection;
        final Vector4f point = new Vector4f();
        float minU = Float.POSITIVE_INFINITY;
        float minV = Float.POSITIVE_INFINITY;
        float maxU = Float.NEGATIVE_INFINITY;
        float maxV = Float.NEGATIVE_INFINITY;
        boolean behindCamera;

        Bounds(Matrix4f projection) {
            this.projection = projection;
        }

        /**
         * It is false when no vertex was seen (the bounds are still infinite), when any vertex was
         * behind the camera, or when either extent is 1e-5 or less.
         */
        boolean isValid() {
            return !behindCamera && Float.isFinite(minU) && Float.isFinite(minV)
                    && Float.isFinite(maxU) && Float.isFinite(maxV)
                    && maxU - minU > 1.0e-5f && maxV - minV > 1.0e-5f;
        }

        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            point.set((float) x, (float) y, (float) z, 1.0f).mul(projection);
            // A w near zero, negative or not finite means the point cannot be projected; the whole
            // eyepiece is then rejected.
            if (point.w <= 1.0e-4f || !Float.isFinite(point.w)) {
                behindCamera = true;
                return this;
            }
            float u = point.x / point.w * 0.5f + 0.5f;
            float v = point.y / point.w * 0.5f + 0.5f;
            minU = Math.min(minU, u);
            maxU = Math.max(maxU, u);
            minV = Math.min(minV, v);
            maxV = Math.max(maxV, v);
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer m_7122_(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer m_7120_(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer m_5601_(float x, float y, float z) {
            return this;
        }

        @Override
        public void m_5752_() {
        }

        @Override
        public void m_7404_(int red, int green, int blue, int alpha) {
        }

        @Override
        public void m_141991_() {
        }
    }

    /**
     * Field initialisers run in declaration order when it is built, saving bindings, matrices,
     * shader textures 0 to 11, bound textures on units 0 to 2 and fixed-function state. close puts
     * each one back.
     */
    static final class RenderState implements AutoCloseable {
        final int drawFbo = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        final int readFbo = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        final int vao = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
        final int arrayBuffer = GL11.glGetInteger(GL15.GL_ARRAY_BUFFER_BINDING);
        final IntBuffer viewport;
        final IntBuffer scissorBox;
        final ByteBuffer colorMask;
        final Matrix4f projection = new Matrix4f(RenderSystem.getProjectionMatrix());
        final VertexSorting sorting = RenderSystem.getVertexSorting();
        final ShaderInstance previousShader = RenderSystem.getShader();
        final int activeTexture = GlStateManager._getActiveTexture();
        final int[] textures = new int[3];
        final int[] shaderTextures = new int[12];
        final boolean depthTest = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        final boolean depthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        final int depthFunc = GL11.glGetInteger(GL11.GL_DEPTH_FUNC);
        final boolean polygonOffset = GL11.glIsEnabled(GL11.GL_POLYGON_OFFSET_FILL);
        final float polygonOffsetFactor = GL11.glGetFloat(GL11.GL_POLYGON_OFFSET_FACTOR);
        final float polygonOffsetUnits = GL11.glGetFloat(GL11.GL_POLYGON_OFFSET_UNITS);
        final double clearDepth = GL11.glGetDouble(GL11.GL_DEPTH_CLEAR_VALUE);
        final FloatBuffer clearColor;
        final boolean blend = GL11.glIsEnabled(GL11.GL_BLEND);
        final boolean cull = GL11.glIsEnabled(GL11.GL_CULL_FACE);
        final boolean dither = GL11.glIsEnabled(GL11.GL_DITHER);
        final boolean scissor = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
        final boolean stencil = GL11.glIsEnabled(GL11.GL_STENCIL_TEST);
        final int blendSrc = GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB);
        final int blendDst = GL11.glGetInteger(GL14.GL_BLEND_DST_RGB);
        final int blendSrcAlpha = GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA);
        final int blendDstAlpha = GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA);
        final int stencilFunc = GL11.glGetInteger(GL11.GL_STENCIL_FUNC);
        final int stencilRef = GL11.glGetInteger(GL11.GL_STENCIL_REF);
        final int stencilValueMask = GL11.glGetInteger(GL11.GL_STENCIL_VALUE_MASK);
        final int stencilFail = GL11.glGetInteger(GL11.GL_STENCIL_FAIL);
        final int stencilDepthFail = GL11.glGetInteger(GL11.GL_STENCIL_PASS_DEPTH_FAIL);
        final int stencilPass = GL11.glGetInteger(GL11.GL_STENCIL_PASS_DEPTH_PASS);

        RenderState(MemoryStack stack) {
            viewport = stack.mallocInt(4);
            scissorBox = stack.mallocInt(4);
            colorMask = stack.malloc(4);
            clearColor = stack.mallocFloat(4);
            GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewport);
            GL11.glGetIntegerv(GL11.GL_SCISSOR_BOX, scissorBox);
            GL11.glGetBooleanv(GL11.GL_COLOR_WRITEMASK, colorMask);
            GL11.glGetFloatv(GL11.GL_COLOR_CLEAR_VALUE, clearColor);
            for (int i = 0; i < shaderTextures.length; i++) {
                shaderTextures[i] = RenderSystem.getShaderTexture(i);
            }
            // Switches units to read each binding, then returns to the saved active unit.
            for (int i = 0; i < textures.length; i++) {
                RenderSystem.activeTexture(GL13.GL_TEXTURE0 + i);
                textures[i] = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
            }
            RenderSystem.activeTexture(activeTexture);
        }

        @Override
        public void close() {
            // Framebuffers are restored first, so later state calls apply to the caller's
            // framebuffer.
            GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readFbo);
            GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, drawFbo);
            // Runs before the saved vertex array and array buffer are bound again.
            BufferUploader.m_231208_();
            GlStateManager._glBindVertexArray(vao);
            GlStateManager._glBindBuffer(GL15.GL_ARRAY_BUFFER, arrayBuffer);
            RenderSystem.viewport(viewport.get(0), viewport.get(1), viewport.get(2), viewport.get(3));
            RenderSystem.setProjectionMatrix(projection, sorting);
            RenderSystem.setShader(() -> previousShader);
            for (int i = 0; i < shaderTextures.length; i++) {
                RenderSystem.setShaderTexture(i, shaderTextures[i]);
            }
            for (int i = 0; i < textures.length; i++) {
                RenderSystem.activeTexture(GL13.GL_TEXTURE0 + i);
                GlStateManager._bindTexture(textures[i]);
            }
            RenderSystem.activeTexture(activeTexture);
            if (depthTest) {
                RenderSystem.enableDepthTest();
            } else {
                RenderSystem.disableDepthTest();
            }
            RenderSystem.depthMask(depthMask);
            RenderSystem.depthFunc(depthFunc);
            RenderSystem.polygonOffset(polygonOffsetFactor, polygonOffsetUnits);
            if (polygonOffset) {
                RenderSystem.enablePolygonOffset();
            } else {
                RenderSystem.disablePolygonOffset();
            }
            RenderSystem.clearDepth(clearDepth);
            RenderSystem.clearColor(clearColor.get(0), clearColor.get(1), clearColor.get(2), clearColor.get(3));
            RenderSystem.colorMask(colorMask.get(0) != 0, colorMask.get(1) != 0, colorMask.get(2) != 0,
                    colorMask.get(3) != 0);
            if (blend) {
                RenderSystem.enableBlend();
            } else {
                RenderSystem.disableBlend();
            }
            RenderSystem.blendFuncSeparate(blendSrc, blendDst, blendSrcAlpha, blendDstAlpha);
            if (cull) {
                RenderSystem.enableCull();
            } else {
                RenderSystem.disableCull();
            }
            if (dither) {
                GL11.glEnable(GL11.GL_DITHER);
            } else {
                GL11.glDisable(GL11.GL_DITHER);
            }
            // The saved box is always written, and scissoring is then turned off again if it was
            // off.
            RenderSystem.enableScissor(scissorBox.get(0), scissorBox.get(1), scissorBox.get(2), scissorBox.get(3));
            if (!scissor) {
                RenderSystem.disableScissor();
            }
            RenderSystem.stencilFunc(stencilFunc, stencilRef, stencilValueMask);
            RenderSystem.stencilOp(stencilFail, stencilDepthFail, stencilPass);
            // Raw GL calls are used for the stencil and dither switches, matching how render
            // enabled the stencil test.
            if (stencil) {
                GL11.glEnable(GL11.GL_STENCIL_TEST);
            } else {
                GL11.glDisable(GL11.GL_STENCIL_TEST);
            }
        }
    }
}
