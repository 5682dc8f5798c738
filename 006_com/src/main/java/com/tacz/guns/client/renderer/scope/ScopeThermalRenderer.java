package com.tacz.guns.client.renderer.scope;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexMultiConsumer;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.tacz.guns.GunMod;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.item.IAttachment;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.client.resource.index.ClientAttachmentIndex;
import com.tacz.guns.client.resource.index.ClientAttachmentVariantIndex;
import com.tacz.guns.compat.oculus.OculusCompat;
import com.tacz.guns.config.client.RenderConfig;
import com.tacz.guns.util.ThermalImagingHelper;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL32;
import org.lwjgl.system.MemoryStack;

/// Thermal scope vision. While the level renders, the geometry of heat-source entities is collected as well;
/// after the particle stage it is drawn as a white mask into an own target, depth-tested against the scene
/// depth with a polygon offset. Hidden entities are not collected, so they stay invisible here.
@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "tacz")
public class ScopeThermalRenderer {
    /// Polygon offset used when drawing the mask against the scene depth.
    static final float DEPTH_BIAS_FACTOR = -1.0F;
    static final float DEPTH_BIAS_UNITS = -2.0F;

    /**
     * BUILDERS keeps one builder per render type for reuse across frames. ACTIVE holds the ones
     * begun this frame, in first-request order, and each of them must be finished before it can be
     * begun again.
     */
    private static final Map<RenderType, BufferBuilder> BUILDERS = new LinkedHashMap<>();
    private static final Map<RenderType, BufferBuilder> ACTIVE = new LinkedHashMap<>();

    private static TextureTarget target;
    private static ShaderInstance shader;
    private static Matrix4f projection;
    private static Matrix4f modelView;
    private static boolean collecting;
    private static boolean ready;
    /// Whether this frame's held gun carries a thermal scope, memoized at the first query of the frame.
    private static Boolean thermalScope;
    private ScopeThermalRenderer() {
    }

    /// Loads the mask program; until it is loaded `enabled()` stays false and scopes behave normally.
    public static void registerShader(RegisterShadersEvent event) {
        // Cleared first so that a failed reload leaves enabled() false instead of keeping an
        // earlier instance.
        shader = null;
        try {
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                            new ResourceLocation("tacz", "scope_thermal_mask"), DefaultVertexFormat.f_85818_),
                    instance -> shader = instance);
        } catch (IOException exception) {
            GunMod.LOGGER.error("Could not load scope thermal mask shader; thermal scopes will use the normal lens", exception);
        }
    }

    /// Frame reset: re-arms collection, drops last frame's buffers.
    public static void beginFrame() {
        // Builders begun last frame but never drawn, for example when onWorldStage returned early,
        // are finished and released here so they can be begun again.
        for (BufferBuilder builder : ACTIVE.values()) {
            builder.m_231175_().m_231200_();
        }
        ACTIVE.clear();
        projection = null;
        modelView = null;
        collecting = true;
        ready = false;
        thermalScope = null;
    }

    public static boolean enabled() {
        Minecraft mc = Minecraft.m_91087_();
        if (shader == null || !RenderConfig.EXPERIMENTAL_SCOPE_LENS.get() || !RenderConfig.SCOPE_THERMAL_ENABLE.get()) {
            return false;
        }
        if (mc.f_91073_ == null || mc.f_91074_ == null || mc.m_91288_() != mc.f_91074_
                || !mc.f_91066_.m_92176_().m_90612_() || mc.f_91066_.f_92062_) {
            return false;
        }
        if (IClientPlayerGunOperator.fromLocalPlayer(mc.f_91074_).getClientAimingProgress(mc.m_91296_()) <= 0.001f) {
            return false;
        }
        if (OculusCompat.isRenderShadow()) {
            return false;
        }
        // The held item is checked once per frame. A switch during the frame takes effect on the
        // next one.
        if (thermalScope == null) {
            thermalScope = hasThermalScope(mc.f_91074_.m_21205_());
        }
        return thermalScope;
    }

    /// Whether the held gun's effective scope is a thermal lens. A replace-mode variant IS the scope (the
    /// entry's lens is ignored), any other variant only adds to what the entry provides.
    private static boolean hasThermalScope(ItemStack gunItem) {
        IGun gun = IGun.getIGunOrNull(gunItem);
        if (gun == null) {
            return false;
        }
        ItemStack scopeItem = gun.getAttachment(gunItem, AttachmentType.SCOPE);
        if (scopeItem.m_41619_()) {
            scopeItem = gun.getBuiltinAttachment(gunItem, AttachmentType.SCOPE);
        }
        IAttachment iAttachment = IAttachment.getIAttachmentOrNull(scopeItem);
        if (iAttachment == null) {
            return false;
        }
        ClientAttachmentIndex index = TimelessAPI.getClientAttachmentIndex(iAttachment.getAttachmentId(scopeItem)).orElse(null);
        if (index == null) {
            return false;
        }
        ClientAttachmentVariantIndex variant = TimelessAPI.getClientAttachmentVariantIndex(scopeItem).orElse(null);
        // A variant counts only when it has both a model and a texture; otherwise the entry's lens
        // alone decides.
        if (variant != null && variant.getAttachmentModel() != null && variant.getModelTexture() != null) {
            boolean variantThermal = variant.isScope() && variant.getScopeLens().getVisionMode().isThermal();
            if (variant.isReplaceMode()) {
                return variantThermal;
            }
            if (variantThermal) {
                return true;
            }
        }
        return index.isScope() && index.getScopeLens().getVisionMode().isThermal();
    }

    /// Wraps the buffer source of a visible, living heat-source entity so its geometry is also collected for
    /// the mask (the scene output stays untouched). Already wrapped sources are unwrapped first.
    public static MultiBufferSource wrap(MultiBufferSource source, Entity entity) {
        // Unwrapping prevents nested wrappers, which would collect the same geometry more than
        // once.
        while (source instanceof ThermalBuffers thermalBuffers) {
            source = thermalBuffers.source();
        }
        if (collecting && enabled() && entity.m_6084_() && !entity.m_20145_() && !entity.m_5833_()
                && entity != Minecraft.m_91087_().m_91288_()
                && ThermalImagingHelper.isHeatSource(entity)) {
            return new ThermalBuffers(source);
        }
        return source;
    }

    @SubscribeEvent
    public static void onWorldStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        if (OculusCompat.isRenderShadow()) {
            return;
        }
        // Collection ends here, even when the mask is not drawn.
        collecting = false;
        if (!enabled()) {
            return;
        }
        RenderTarget main = Minecraft.m_91087_().m_91385_();
        try (MemoryStack stack = MemoryStack.stackPush();
             ScopeLensRenderer.RenderState state = new ScopeLensRenderer.RenderState(stack)) {
            // Only drawn when a framebuffer is bound with a full-window viewport.
            if (state.drawFbo == 0 || state.viewport.get(0) != 0 || state.viewport.get(1) != 0
                    || state.viewport.get(2) != main.f_83915_ || state.viewport.get(3) != main.f_83916_) {
                return;
            }
            // The scene depth can only be borrowed when it is a texture or a renderbuffer.
            int depthType = GL30.glGetFramebufferAttachmentParameteri(
                    GL30.GL_DRAW_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL30.GL_FRAMEBUFFER_ATTACHMENT_OBJECT_TYPE);
            // Any other type, such as no depth attachment at all, cannot be attached to the mask
            // target.
            if (depthType != GL11.GL_TEXTURE && depthType != GL30.GL_RENDERBUFFER) {
                return;
            }
            int depthObject = GL30.glGetFramebufferAttachmentParameteri(
                    GL30.GL_DRAW_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL30.GL_FRAMEBUFFER_ATTACHMENT_OBJECT_NAME);
            // Only textures have a mip level; renderbuffers use 0.
            int depthLevel = depthType == GL11.GL_TEXTURE ? GL30.glGetFramebufferAttachmentParameteri(
                    GL30.GL_DRAW_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL30.GL_FRAMEBUFFER_ATTACHMENT_TEXTURE_LEVEL) : 0;

            RenderSystem.disableScissor();
            GL11.glDisable(GL11.GL_STENCIL_TEST);
            RenderSystem.colorMask(true, true, true, true);
            // The scene depth is borrowed read-only, so nothing drawn here may write to it.
            RenderSystem.depthMask(false);

            if (target == null) {
                // Created without its own depth buffer; depth comes only from attachSceneDepth. It
                // is cleared to all-zero, so pixels without a heat source stay transparent.
                target = new TextureTarget(main.f_83915_, main.f_83916_, false, Minecraft.f_91002_);
                target.m_83931_(0.0f, 0.0f, 0.0f, 0.0f);
                target.m_83936_(GL11.GL_LINEAR);
            } else if (target.f_83915_ != main.f_83915_ || target.f_83916_ != main.f_83916_) {
                target.m_83941_(main.f_83915_, main.f_83916_, Minecraft.f_91002_);
                target.m_83936_(GL11.GL_LINEAR);
            }
            target.m_83954_(Minecraft.f_91002_);

            // The model-view stack is pushed so the captured matrices can be swapped in and restored afterwards.
            PoseStack view = RenderSystem.getModelViewStack();
            view.m_85836_();
            target.m_83947_(true);
            try {
                // Borrow the scene depth for the depth test.
                attachSceneDepth(depthType, depthObject, depthLevel);
                // An incomplete framebuffer, for example when the depth size differs, skips
                // drawing. The finally block still detaches the depth and restores the matrices.
                if (GL30.glCheckFramebufferStatus(GL30.GL_DRAW_FRAMEBUFFER) != GL30.GL_FRAMEBUFFER_COMPLETE) {
                    return;
                }
                // Null means nothing was collected this frame. In that case ACTIVE is empty, and
                // the mask stays cleared.
                if (projection != null) {
                    RenderSystem.setProjectionMatrix(projection, VertexSorting.f_276450_);
                    // Identity then multiply replaces the current model-view with the matrix
                    // captured at collection time.
                    view.m_166856_();
                    view.m_252931_(modelView);
                    RenderSystem.applyModelViewMatrix();
                }
                Iterator<Map.Entry<RenderType, BufferBuilder>> batches = ACTIVE.entrySet().iterator();
                while (batches.hasNext()) {
                    Map.Entry<RenderType, BufferBuilder> entry = batches.next();
                    RenderType type = entry.getKey();
                    BufferBuilder.RenderedBuffer vertices = entry.getValue().m_231175_();
                    // Removed before drawing, so the leftover loop in the outer finally never
                    // finishes the same builder a second time.
                    batches.remove();
                    try {
                        // Set up the type's own state, then override what the mask needs.
                        type.m_110185_();
                        // Rebinding makes the draw land in the mask target regardless of what the
                        // type's setup bound.
                        target.m_83947_(true);
                        RenderSystem.setShader(() -> shader);
                        RenderSystem.enableDepthTest();
                        RenderSystem.depthFunc(GL11.GL_LEQUAL);
                        RenderSystem.depthMask(false);
                        RenderSystem.enablePolygonOffset();
                        // A negative offset pulls the mask slightly towards the camera. The entity
                        // already wrote its own depth into the borrowed scene depth, so without
                        // the offset the coplanar mask fragments would fight that depth under
                        // LEQUAL and drop out in patches.
                        RenderSystem.polygonOffset(DEPTH_BIAS_FACTOR, DEPTH_BIAS_UNITS);
                        RenderSystem.disableBlend();
                        RenderSystem.colorMask(true, true, true, true);
                        // The local is cleared before the upload so the finally block only
                        // releases a batch the upload never received, never one it already took
                        // over.
                        BufferBuilder.RenderedBuffer submitted = vertices;
                        vertices = null;
                        BufferUploader.m_231202_(submitted);
                    } finally {
                        // Release the batch if it never reached the upload.
                        if (vertices != null) {
                            vertices.m_231200_();
                        }
                        type.m_110188_();
                    }
                }
                // Set only after every batch is drawn. An early return or exception leaves it
                // false, so textureOr hands back the caller's fallback.
                ready = true;
            } finally {
                target.m_83947_(false);
                // Detach the borrowed depth, release batches left after an early exit and restore the matrices.
                attachSceneDepth(depthType, 0, 0);
                for (BufferBuilder leftover : ACTIVE.values()) {
                    leftover.m_231175_().m_231200_();
                }
                ACTIVE.clear();
                // Matches the push above, so the model-view stack stays balanced on every exit
                // path.
                view.m_85849_();
                RenderSystem.applyModelViewMatrix();
            }
        }
    }

    /// Attaches the given depth texture or renderbuffer to the bound draw framebuffer; object 0 detaches it.
    public static void attachSceneDepth(int depthType, int depthObject, int depthLevel) {
        if (depthType == GL11.GL_TEXTURE) {
            GL32.glFramebufferTexture(GL30.GL_DRAW_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, depthObject, depthLevel);
        } else {
            GL30.glFramebufferRenderbuffer(GL30.GL_DRAW_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL30.GL_RENDERBUFFER, depthObject);
        }
    }

    /// Whether the mask was drawn this frame at the given size.
    public static boolean isReady(int width, int height) {
        // The size check keeps a caller at another resolution from sampling a mismatched mask.
        return ready && target != null && target.f_83915_ == width && target.f_83916_ == height;
    }

    public static int textureOr(int fallback, int width, int height) {
        return isReady(width, height) ? target.m_83975_() : fallback;
    }

    public static void close() {
        // Releases any begun builders before the target is deleted.
        beginFrame();
        if (target != null) {
            target.m_83930_();
            target = null;
        }
    }

    /// Forwards to the real buffers and, while collecting, also copies the geometry into the mask batches.
    /// Types that neither are an outline type nor have one are passed through unchanged.
    public record ThermalBuffers(MultiBufferSource source) implements MultiBufferSource {
        @Override
        public VertexConsumer m_6299_(RenderType type) {
            VertexConsumer original = source.m_6299_(type);
            if (type.m_5492_() || !type.m_7280_().isEmpty()) {
                if (!collecting) {
                    return original;
                }
                // Matrices are captured once per frame, at the first collected type, and all mask
                // batches are drawn with them.
                if (projection == null) {
                    projection = new Matrix4f(RenderSystem.getProjectionMatrix());
                    modelView = new Matrix4f(RenderSystem.getModelViewMatrix());
                }
                BufferBuilder builder = ACTIVE.computeIfAbsent(type, key -> {
                    // 4096 is only the starting capacity; the builder grows as needed.
                    BufferBuilder buffer = BUILDERS.computeIfAbsent(key, k -> new BufferBuilder(4096));
                    // Uses the type's own draw mode with the vertex format the mask shader was
                    // registered with.
                    buffer.m_166779_(key.m_173186_(), DefaultVertexFormat.f_85818_);
                    return buffer;
                });
                // The scene consumer still receives every vertex unchanged; the mask gets a
                // reduced copy.
                return VertexMultiConsumer.m_86168_(original, new MaskVertices(builder));
            }
            return original;
        }
    }

    /// Keeps only position and texture coordinates of each vertex and emits it in white into the mask buffer.
    public static final class MaskVertices implements VertexConsumer {
        private final VertexConsumer output;
        /**
         * Position and texture coordinates are held until m_5752_ emits them, so a vertex that
         * sets no texture coordinates reuses the previous ones.
         */
        private double x, y, z;
        private float u, v;

        MaskVertices(VertexConsumer output) {
            this.output = output;
        }

        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            this.u = u;
            this.v = v;
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int r, int g, int b, int a) {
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
        public VertexConsumer m_5601_(float normalX, float normalY, float normalZ) {
            return this;
        }

        /**
         * Ignored because every mask vertex is written in opaque white.
         */
        @Override
        public void m_7404_(int defR, int defG, int defB, int defA) {
        }

        @Override
        public void m_141991_() {
        }

        @Override
        public void m_5752_() {
            // Color, light, overlay and normal are dropped, and each vertex is written as 255
            // white at full alpha.
            output.m_5483_(x, y, z).m_6122_(255, 255, 255, 255).m_7421_(u, v).m_5752_();
        }
    }
}
