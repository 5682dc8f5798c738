/*
 * Packs up to eight armor submissions that share a mesh and render type into one off-heap uniform
 * block and draws them with a single instanced call. add writes each submission's per-part pose
 * and normal matrices, tint and light/overlay values into the block. draw uploads the block, binds
 * the prepared render type's state and issues one indexed draw with count instances. If that
 * throws, the pipeline is disabled and every recorded submission is rebuilt on the CPU instead.
 * close must follow to free the block.
 */
package com.obnevio.bertgpu;

import com.belvevik.bertsarmor.client.model.ObjArmorHumanoidModel;
import com.belvevik.bertsarmor.item.ObjArmorBodyPart;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.systems.ScissorState;
import com.mojang.renderpearl.api.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.PreparedRenderType;

import org.joml.Matrix4f;
import org.lwjgl.system.MemoryUtil;

public final class GpuBatch implements AutoCloseable {
    /**
     * Instance slots per batch; each slot reserves 8 matrix entries (the stride used in add), so 8
     * slots × 8 entries × 64 bytes fill the 4096-byte pose region.
     */
    public static final int CAPACITY = 8;
    /**
     * Total block size: 4096 bytes of pose matrices + 4096 of normal matrices + 8×16 of tint +
     * 8×16 of light/overlay = 8448 bytes.
     */
    public static final int UNIFORM_BYTES = 8448;
    final GpuArmor.Mesh mesh; final RenderPipeline pipeline; final PreparedRenderType prepared;
    /**
     * memCalloc zeroes the block, so unfilled instance slots read as zeros; only close frees it.
     * submissions keeps the raw submits for the CPU fallback, and count is the next free slot.
     */
    final ByteBuffer uniforms = MemoryUtil.memCalloc(UNIFORM_BYTES); final List<ModelFeatureRenderer.Submit<?>> submissions = new ArrayList<>(); int count;
    GpuBatch(GpuArmor.Mesh mesh, RenderPipeline pipeline, PreparedRenderType prepared) { this.mesh=mesh; this.pipeline=pipeline; this.prepared=prepared; }
    // Uniform layout: pose matrices at 0, normal matrices at 4096, RGBA tints at 8192, light/overlay coords at 8320.
    void add(ModelFeatureRenderer.Submit<?> submit, ObjArmorHumanoidModel<?> model) {
        // A fresh stack starts from the submission's pose so part transforms are applied on top of
        // it; the caller keeps count below CAPACITY by starting a new batch once this one is full.
        submissions.add(submit); int i = count++; PoseStack pose = new PoseStack(); pose.last().set(submit.pose());
        // Each part's matrices go at entry i*8+ordinal, 64 bytes (16 floats) apart; e.g. slot 2,
        // part ordinal 3 gives entry 19, pose at byte 1216 and normal at 5312. The normal matrix
        // is widened to 4x4 to match that stride, and popPose in finally keeps the stack balanced
        // if applyPart throws.
        for(ObjArmorBodyPart part : ObjArmorBodyPart.values()) { pose.pushPose(); try { GpuArmor.applyPart(model, part, pose); int idx=i*8+part.ordinal(); pose.last().pose().get(idx*64, uniforms); new Matrix4f(pose.last().normal()).get(4096+idx*64, uniforms); } finally{pose.popPose();}}
        int tint = submit.tintedColor(); int colorOffset = 8192 + i * 16;
        // Unpacks the ARGB int into RGBA floats in 0..1; e.g. 0x80FF0000 gives r 1.0, g 0, b 0, a
        // 128/255 ≈ 0.502, and the unsigned shift keeps alpha non-negative.
        uniforms.putFloat(colorOffset, ((tint>>>16)&255)/255f).putFloat(colorOffset + 4, ((tint>>>8)&255)/255f).putFloat(colorOffset + 8, (tint&255)/255f).putFloat(colorOffset + 12, (tint>>>24)/255f);
        int light = submit.lightCoords(); int overlay = submit.overlayCoords(); int overlayOffset = 8320 + i * 16;
        // Splits each packed coordinate into its low and high 16-bit halves, stored as separate
        // ints; e.g. light 0x00F000F0 is written as 240 then 240.
        uniforms.putInt(overlayOffset, light & 0xffff).putInt(overlayOffset + 4, light >>> 16).putInt(overlayOffset + 8, overlay & 0xffff).putInt(overlayOffset + 12, overlay >>> 16);
    }
    /**
     * Any runtime failure in the instanced path disables that pipeline through GpuArmor and
     * redraws this batch's submissions on the CPU so they still appear.
     */
    void draw() { try { drawInstanced(); } catch (RuntimeException fault) { GpuArmor.disablePipeline(prepared.pipeline(), fault); drawFallback(); } }
    private void drawInstanced() {
        long started = GpuBench.begin();
        // Output texture overrides set on RenderSystem take precedence over the target's own
        // views; depth is bound only when the target uses depth, otherwise null.
        RenderTarget target = prepared.outputTarget().getRenderTarget(); GpuTextureView color = RenderSystem.outputColorTextureOverride != null ? RenderSystem.outputColorTextureOverride : target.getColorTextureView(); GpuTextureView depth = target.useDepth ? (RenderSystem.outputDepthTextureOverride != null ? RenderSystem.outputDepthTextureOverride : target.getDepthTextureView()) : null;
        // The whole uniform block is uploaded, including any slots past count, which stay zeroed.
        CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder(); GpuBufferSlice uploaded = encoder.transientMemory().uploadGpu(uniforms, 256L, 128);
        // A shared sequential quad index buffer sized for the mesh's index count supplies the
        // indices, so the mesh needs only its vertex buffer.
        RenderSystem.AutoStorageIndexBuffer sequentialIndices = RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS); GpuBuffer indexBuffer = sequentialIndices.getBuffer(mesh.indices());
        try (RenderPass pass = encoder.createRenderPass(() -> "Bert armor instanced", color, Optional.empty(), depth, OptionalDouble.empty())) {
            pass.setPipeline(pipeline); ScissorState scissor=prepared.scissorState(); if(scissor.enabled()) pass.enableScissor(scissor.x(),scissor.y(),scissor.width(),scissor.height());
            RenderSystem.bindDefaultUniforms(pass); pass.setUniform("DynamicTransforms", prepared.dynamicTransforms()); pass.setUniform("PeldeVoInstances", uploaded);
            for(PreparedRenderType.Texture texture : prepared.textures()) pass.bindTexture(texture.name(), texture.textureView(), texture.sampler());
            // Draws mesh.indices() indices once per filled slot, i.e. count instances, starting at
            // index and vertex 0.
            pass.setVertexBuffer(0, mesh.vertices().slice()); pass.setIndexBuffer(indexBuffer, sequentialIndices.type()); pass.drawIndexed(mesh.indices(), count, 0, 0, 0);
        }
        // A single-instance draw is counted as immediate; larger ones count as a batch together
        // with their flush time.
        if (count > 1) { GpuBench.batch(count, started); } else { GpuBench.immediate(); }
        // started is 0 when benchmarking is off, so elapsed time is reported as 0; geometry
        // corners scale with the instance count.
        GpuBench.draw(0L, started == 0L ? 0L : System.nanoTime() - started, mesh.corners() * count);
    }
    // Re-emits every submission on the CPU when the instanced pipeline fails.
    private void drawFallback() { try (ByteBufferBuilder builder = new ByteBufferBuilder(262_144)) { BufferBuilder vertices = new BufferBuilder(builder, PrimitiveTopology.QUADS, submissions.getFirst().renderType().format()); for(ModelFeatureRenderer.Submit<?> submit : submissions) { ObjArmorHumanoidModel<?> model = (ObjArmorHumanoidModel<?>) submit.model(); ((Model) model).setupAnim(submit.state()); PoseStack pose = new PoseStack(); pose.last().set(submit.pose()); model.renderObjToBuffer(pose, vertices, submit.lightCoords(), submit.overlayCoords(), submit.tintedColor()); } try (MeshData meshData = vertices.buildOrThrow()) { RenderSystem.AutoStorageIndexBuffer sharedIndices = RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS); int indexCount = meshData.drawState().indexCount(); try (GpuBuffer vertexBuffer = RenderSystem.getDevice().createBuffer(() -> "Bert armor fallback", 32, meshData.vertexBuffer())) { prepared.drawFromBuffer(vertexBuffer, sharedIndices.getBuffer(indexCount), sharedIndices.type(), 0, 0, indexCount); } } } }
    /**
     * Frees the off-heap block, after which the batch must not be drawn or added to;
     * GpuFeatureRenderer closes every batch when it clears its groups.
     */
    @Override public void close() { MemoryUtil.memFree(uniforms); }
}
