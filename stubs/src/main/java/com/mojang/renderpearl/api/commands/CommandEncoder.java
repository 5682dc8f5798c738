// Stand-in for Mojang's CommandEncoder: opens render passes (recorded on the device) and copies
// textures by their size, drawing nothing.
package com.mojang.renderpearl.api.commands;

import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Supplier;

import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import org.joml.Vector4f;

public final class CommandEncoder {
    private final List<RenderPass> passes;

    public CommandEncoder(List<RenderPass> passes) {
        this.passes = passes;
    }

    public TransientMemory transientMemory() {
        return new TransientMemory();
    }

    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView color, Optional<Vector4f> clearColor) {
        return createRenderPass(label, color, clearColor, null, OptionalDouble.empty());
    }

    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView color, Optional<Vector4f> clearColor,
                                       GpuTextureView depth, OptionalDouble clearDepth) {
        // clearColor and clearDepth are ignored, so nothing is cleared here, unlike a real
        // encoder.
        RenderPass pass = new RenderPass(label.get(), color, depth);
        passes.add(pass);
        return pass;
    }

    public void copyTextureToTexture(GpuTexture source, GpuTexture destination, int mipLevel, int destX, int destY,
                                     int sourceX, int sourceY, int width, int height) {
        // Only the formats and the level-0 size are checked and no texels move, unlike a real copy
        // at mipLevel.
        if (source.getFormat() != destination.getFormat() || width > destination.getWidth(0)
                || height > destination.getHeight(0)) {
            throw new IllegalArgumentException("Incompatible texture copy " + source + " -> " + destination);
        }
    }

    /** Per-frame upload memory: an upload is a slice of the data's size. */
    public static final class TransientMemory {
        public com.mojang.blaze3d.buffers.GpuBufferSlice uploadGpu(java.nio.ByteBuffer data, long alignment, int usage) {
            return new com.mojang.blaze3d.buffers.GpuBuffer("transient", data.remaining()).slice();
        }
    }
}
