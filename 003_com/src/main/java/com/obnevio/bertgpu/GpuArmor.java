/*
 * Caches armor meshes baked into GPU vertex buffers per preset, and armor shader pipelines per
 * source pipeline. compatible decides whether a model submission may take this path and reports
 * each rejection reason to GpuBench. pipeline and mesh build lazily and cache both successes and
 * failures, returning null on failure so callers keep the CPU fallback. build runs each piece's
 * OBJ mesh through Capture, which tags every vertex with its body part, into one buffer within a
 * 64 MiB budget tracked in reserved. clear closes all buffers and resets every cache.
 */
package com.obnevio.bertgpu;

import com.belvevik.bertsarmor.client.model.ObjArmorHumanoidModel;
import com.belvevik.bertsarmor.client.model.RawObjMesh;
import com.belvevik.bertsarmor.client.model.RawObjMeshCache;
import com.belvevik.bertsarmor.item.ObjArmorBodyPart;
import com.belvevik.bertsarmor.item.ObjArmorDefinition;
import com.belvevik.bertsarmor.item.ObjArmorPiece;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.blaze3d.shaders.UniformType;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Bounded GPU-resident armor geometry. */
public final class GpuArmor {
    public static final Logger LOG = LoggerFactory.getLogger("BertGpu");
    /**
     * A failed preset is never retried until clear empties FAILED.
     */
    private static final Map<ObjArmorDefinition, Mesh> CACHE = new HashMap<>();
    private static final Set<ObjArmorDefinition> FAILED = new HashSet<>();
    /**
     * Pipelines are matched by object identity, not equals, both for the cache and the failure
     * set.
     */
    private static final Map<RenderPipeline,RenderPipeline> PIPELINES = new IdentityHashMap<>();
    private static final Set<RenderPipeline> FAILED_PIPELINES = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * 64 << 20 is 67,108,864 bytes for all cached meshes together; reserved holds the sum of their
     * Mesh.bytes.
     */
    private static final long BUDGET = 64L << 20;
    private static long reserved;
    // Identity pose used when baking meshes into the vertex buffer.
    private static final PoseStack LOCAL = new PoseStack();

    /**
     * corners is the vertex count, always a multiple of 4; indices is six per quad, so each quad
     * is drawn as two triangles; bytes is corners times the ENTITY vertex size.
     */
    public record Mesh(GpuBuffer vertices, int corners, int indices, long bytes) {}

    public static long bytes() {
        return reserved;
    }

    public static void clear() {
        // Off the render thread, the call is queued through Minecraft.execute and returns at once,
        // so the caches keep their old entries until that task runs.
        if (!RenderSystem.isOnRenderThread()) {
            Minecraft.getInstance().execute(GpuArmor::clear);
            return;
        }

        // Every cached buffer is closed before the map is cleared, which is why reserved can be
        // reset to zero.
        CACHE.values().forEach(mesh -> mesh.vertices().close());
        CACHE.clear();
        FAILED.clear();
        reserved = 0;
        PIPELINES.clear();
        FAILED_PIPELINES.clear();
        RawObjMeshCache.clear();
    }

    public static boolean compatible(ModelFeatureRenderer.Submit<?> submit) {
        // The first failing check decides, so each call reports at most one reason to GpuBench.
        if (!BertGpu.ENABLED.get()) return reject("disabled");
        if (!(submit.model() instanceof ObjArmorHumanoidModel)) return reject("not_obj_armor");
        if (submit.sprite() != null || submit.sheetedDecalPose() != null) return reject("wrapped_texture");
        if (submit.renderType().hasBlending() || submit.renderType().isOutline()) return reject("special_render_pass");
        if (FabricLoader.getInstance().isModLoaded("iris") || FabricLoader.getInstance().isModLoaded("oculus")) return reject("shader_mod_present");
        // The tint's alpha byte must be 255: 0xFF in the top byte passes, while 0x80 is rejected.
        if ((submit.tintedColor() >>> 24) != 255) return reject("nonopaque_tint");
        RenderPipeline pipe = submit.renderType().pipeline();
        // Only the vanilla core/entity vertex shader and ENTITY format qualify, because the armor
        // pipeline swaps in its own vertex shader and the baked buffers use the ENTITY layout.
        if (!pipe.getVertexShader().equals(Identifier.withDefaultNamespace("core/entity"))) return reject("custom_shader");
        if (submit.renderType().format() != DefaultVertexFormat.ENTITY) return reject("custom_vertex_format");
        return true;
    }

    private static boolean reject(String why) {
        GpuBench.reason(why);
        return false;
    }

    public static void disablePipeline(RenderPipeline original, RuntimeException failure) {
        // Set.add is false for an already-failed pipeline, so each original logs only once; after
        // that, pipeline returns null for it.
        if (FAILED_PIPELINES.add(original)) LOG.error("Native armor draw failed; keeping indexed CPU fallback", failure);
    }

    public static RenderPipeline pipeline(RenderPipeline original) {
        if (FAILED_PIPELINES.contains(original)) return null;
        RenderPipeline cached = PIPELINES.get(original);
        if (cached != null) return cached;
        try {
            // The id is numbered by the current cache size, so the third distinct pipeline becomes
            // bertgpu:armor_2; numbering restarts at 0 after clear.
            RenderPipeline pipe = new ArmorPipeline(original, Identifier.fromNamespaceAndPath("bertgpu", "armor_" + PIPELINES.size()));
            // Precompiling here turns a shader failure into an exception, which the catch below
            // records as a permanent failure for this original until clear.
            if (!RenderSystem.getDevice().precompilePipeline(pipe).isValid()) throw new IllegalStateException("Armor shader compilation failed");
            PIPELINES.put(original, pipe);
            return pipe;
        } catch (RuntimeException e) {
            FAILED_PIPELINES.add(original); LOG.error("Native armor shader unavailable; keeping indexed CPU fallback", e); return null;
        }
    }

    /** Copy of the source pipeline using the armor vertex shader and an extra instance uniform buffer. */
    private static final class ArmorPipeline extends RenderPipeline {
        private static List<BindGroupLayout> layouts(RenderPipeline original) {
            ArrayList<BindGroupLayout> result = new ArrayList<>(original.getBindGroupLayouts());
            // The new layout is appended last, so the source's bind groups keep their positions.
            result.add(BindGroupLayout.builder().withUniform("PeldeVoInstances", UniformType.UNIFORM_BUFFER).build());
            return result;
        }
        ArmorPipeline(RenderPipeline source, Identifier id) {
            // Only the id, vertex shader and bind group layouts differ from the source, so
            // blending, depth, culling and topology match the original draw.
            super(id, Identifier.fromNamespaceAndPath("bertgpu", "core/armor_native"), source.getFragmentShader(),
                    source.getShaderDefines(), layouts(source), source.getColorTargetStates(), source.getDepthStencilState(),
                    source.getPolygonMode(), source.isCull(), source.getVertexFormatBindings(), source.getPrimitiveTopology(), source.getSortKey());
        }
    }

    public static Mesh mesh(ObjArmorDefinition preset) {
        // GpuBench.build in the finally block times every uncached attempt, whether it succeeds or
        // fails.
        if (FAILED.contains(preset)) return null;
        Mesh cached = CACHE.get(preset);
        if (cached != null) return cached;
        long begin = GpuBench.begin();
        try {
            Mesh built = build(preset);
            CACHE.put(preset, built);
            // reserved grows only after a successful build; build checks the budget against the
            // value from before this addition.
            reserved += built.bytes();
            return built;
        } catch (RuntimeException e) {
            // Any RuntimeException marks the preset failed, including a missing OBJ mesh or budget
            // overflow.
            FAILED.add(preset);
            LOG.error("GPU armor cache failed for {}; keeping indexed CPU fallback", preset.itemId(), e);
            return null;
        } finally {
            GpuBench.build(begin);
        }
    }

    /** Applies the body part's pose and offset to the stack; skirts follow the averaged legs. */
    public static void applyPart(HumanoidModel<?> model, ObjArmorBodyPart part, PoseStack poses) {
        if (part.isSkirt()) {
            ModelPart left = model.leftLeg;
            ModelPart right = model.rightLeg;
            // The skirt sits at the midpoint of the two legs in model units, divided by 16 below;
            // legs at x = 1.9 and -1.9 give x = 0.
            float skirtX = (left.x + right.x) * 0.5F;
            float skirtY = (left.y + right.y) * 0.5F;
            float skirtZ = (left.z + right.z) * 0.5F;
            // The front skirt takes the smaller leg pitch and other skirts the larger. The Z and Y
            // angles come from the left leg only, and zero angles are skipped.
            float skirtRotX = part == ObjArmorBodyPart.SKIRT_FRONT ? Math.min(left.xRot, right.xRot) : Math.max(left.xRot, right.xRot);
            poses.translate(skirtX / 16.0F, skirtY / 16.0F, skirtZ / 16.0F);
            if (left.zRot != 0.0F) poses.mulPose(Axis.ZP.rotation(left.zRot));
            if (left.yRot != 0.0F) poses.mulPose(Axis.YP.rotation(left.yRot));
            if (skirtRotX != 0.0F) poses.mulPose(Axis.XP.rotation(skirtRotX));
        } else {
            part.getPart(model).translateAndRotate(poses);
        }
        // The part's offset applies after the pose, in the posed local space, for skirts and other
        // parts alike.
        poses.translate(part.offsetX(), part.offsetY(), part.offsetZ());
    }

    private static Mesh build(ObjArmorDefinition preset) {
        RenderSystem.assertOnRenderThread();
        // The staging allocation starts at 1 << 18 bytes and is freed when the try block ends; the
        // GPU buffer created from it outlives it.
        try (ByteBufferBuilder allocation = new ByteBufferBuilder(1 << 18)) {
            BufferBuilder out = new BufferBuilder(allocation, PrimitiveTopology.QUADS, DefaultVertexFormat.ENTITY);
            Capture capture = new Capture(out);
            for (ObjArmorPiece piece : preset.pieces()) {
                RawObjMesh mesh = RawObjMeshCache.get(piece.objLocation());
                if (mesh == null) throw new IllegalArgumentException("missing mesh " + piece.objLocation());
                // bone is set before each piece, so every vertex that piece emits carries its body
                // part ordinal.
                capture.bone = piece.bodyPart().ordinal();
                // The identity LOCAL pose leaves positions in the piece's own space, unposed.
                mesh.render(LOCAL, capture, 0, 0, 1.0F, 1, 1, 1);
            }
            long bytes = (long)capture.count * DefaultVertexFormat.ENTITY.getVertexSize();
            // Rejects an empty mesh, a vertex count that is not a multiple of 4, or a size over
            // the remaining budget; with 60 MiB reserved, a new mesh may use at most 4 MiB.
            if (capture.count == 0 || (capture.count & 3) != 0 || bytes > BUDGET - reserved) throw new IllegalArgumentException("geometry count/budget");
            try (MeshData data = out.buildOrThrow()) {
                GpuBuffer buffer = RenderSystem.getDevice().createBuffer(() -> "Bert armor " + preset.itemId(), 32, data.vertexBuffer());
                LOG.info("GPU armor cached {}: {} corners, {} bytes", preset.itemId(), capture.count, bytes);
                // 400 corners make 100 quads, which need 600 indices.
                return new Mesh(buffer, capture.count, (capture.count >> 2) * 6, bytes);
            }
        }
    }

    /**
     * Forwards to the BufferBuilder with changes. It rejects nonfinite positions, drops line
     * width, writes UV2 as 0,0 and replaces UV1 with the bone. It counts one vertex per setNormal
     * call.
     */
    private static final class Capture implements VertexConsumer {
        final BufferBuilder output;
        int bone, count;
        Capture(BufferBuilder output) { this.output = output; }
        public VertexConsumer addVertex(float x, float y, float z) {
            if (!Float.isFinite(x) || !Float.isFinite(y) || !Float.isFinite(z)) throw new IllegalArgumentException("nonfinite position");
            this.output.addVertex(x, y, z); return this;
        }
        public VertexConsumer setColor(int r, int g, int b, int a) { this.output.setColor(r, g, b, a); return this; }
        public VertexConsumer setColor(int color) { this.output.setColor(color); return this; }
        public VertexConsumer setLineWidth(float width) { return this; }
        public VertexConsumer setUv(float u, float v) { this.output.setUv(u, v); return this; }
        // The body part index is stored in UV1 so the shader can pick the bone transform.
        public VertexConsumer setUv1(int u, int v) { this.output.setUv1(bone, 0); return this; }
        public VertexConsumer setUv2(int u, int v) { this.output.setUv2(0, 0); return this; }
        public VertexConsumer setNormal(float x, float y, float z) {
            this.output.setNormal(x, y, z);
            count++;
            // The count is capped at 1 << 18 = 262,144 corners; one more throws, which fails the
            // whole preset.
            if (count > 1 << 18) throw new IllegalArgumentException("mesh corner limit");
            return this;
        }
    }
}
