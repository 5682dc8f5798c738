// Stand-in for Mojang's RenderTarget: a colour and an optional depth texture of one size.
package com.mojang.blaze3d.pipeline;

import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

/**
 * destroyBuffers closes the textures but leaves both fields set, unlike Minecraft, which nulls
 * them, so the texture getters here still return closed textures afterwards.
 */
public class RenderTarget {
    public int width;
    public int height;
    public boolean useDepth = true;
    protected GpuTexture colorTexture;
    protected GpuTexture depthTexture;

    public RenderTarget(String label, int width, int height, GpuFormat color, GpuFormat depth) {
        this.width = width;
        this.height = height;
        this.colorTexture = new GpuTexture(label + " / color", color, width, height);
        this.depthTexture = depth == null ? null : new GpuTexture(label + " / depth", depth, width, height);
    }

    public GpuTexture getColorTexture() {
        return colorTexture;
    }

    public GpuTexture getDepthTexture() {
        return depthTexture;
    }

    public GpuTextureView getColorTextureView() {
        return new GpuTextureView(colorTexture);
    }

    public GpuTextureView getDepthTextureView() {
        return depthTexture == null ? null : new GpuTextureView(depthTexture);
    }

    public void destroyBuffers() {
        colorTexture.close();
        if (depthTexture != null) {
            depthTexture.close();
        }
    }
}
