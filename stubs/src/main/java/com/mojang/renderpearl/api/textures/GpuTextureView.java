// Stand-in for Mojang's GpuTextureView: a view of one texture.
package com.mojang.renderpearl.api.textures;

public record GpuTextureView(GpuTexture texture) {
}
