// Stand-in for Minecraft's PreparedRenderType: a render type ready to draw. Drawing records the draw
// in the pass; an order-independent-transparency draw needs the type's OIT pipelines, as in the game.
package net.minecraft.client.renderer.rendertype;

import com.mojang.renderpearl.api.commands.RenderPass;

import net.minecraft.client.renderer.StagedVertexBuffer;
import net.minecraft.client.renderer.oit.OitPipelineSet;
import net.minecraft.client.renderer.oit.OitStage;

public class PreparedRenderType {
    private final RenderType type;
    private final OitPipelineSet oitPipelineSet;

    public PreparedRenderType(RenderType type, OitPipelineSet oitPipelineSet) {
        this.type = type;
        this.oitPipelineSet = oitPipelineSet;
    }

    public String name() {
        return type.name();
    }

    public OitPipelineSet oitPipelineSet() {
        return oitPipelineSet;
    }

    public com.mojang.renderpearl.api.pipeline.RenderPipeline pipeline() {
        return type.pipeline();
    }

    public OutputTarget outputTarget() {
        return type.state().outputTarget();
    }

    public com.mojang.blaze3d.systems.ScissorState scissorState() {
        return new com.mojang.blaze3d.systems.ScissorState();
    }

    public com.mojang.blaze3d.buffers.GpuBufferSlice dynamicTransforms() {
        return new com.mojang.blaze3d.buffers.GpuBuffer("DynamicTransforms", 160).slice();
    }

    /** The bound textures: none, textures are not loaded. */
    public java.util.List<Texture> textures() {
        return java.util.List.of();
    }

    /** Draws the buffers in a pass on the output target (recorded on the device). */
    public void drawFromBuffer(com.mojang.blaze3d.buffers.GpuBuffer vertices, com.mojang.blaze3d.buffers.GpuBuffer indices,
                               com.mojang.blaze3d.vertex.VertexFormat.IndexType indexType, int baseVertex, int firstIndex, int indexCount) {
        com.mojang.blaze3d.pipeline.RenderTarget target = outputTarget().getRenderTarget();
        try (RenderPass pass = com.mojang.blaze3d.systems.RenderSystem.getDevice().createCommandEncoder().createRenderPass(
                () -> name(), target.getColorTextureView(), java.util.Optional.empty(), target.getDepthTextureView(),
                java.util.OptionalDouble.empty())) {
            pass.setPipeline(pipeline());
            pass.setVertexBuffer(0, vertices.slice());
            pass.setIndexBuffer(indices, indexType);
            pass.drawIndexed(indexCount, 1, firstIndex, baseVertex, 0);
        }
    }

    public record Texture(String name, com.mojang.renderpearl.api.textures.GpuTextureView textureView,
                          com.mojang.renderpearl.api.textures.GpuSampler sampler) {
    }

    public void drawFromBufferOit(StagedVertexBuffer.ExecuteInfo info, OitStage stage, RenderPass renderPass) {
        if (oitPipelineSet == null) {
            throw new IllegalStateException("Render type " + name() + " has no OIT pipelines for " + stage);
        }
        renderPass.draw(info);
    }
}
