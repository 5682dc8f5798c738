// Stand-in for Mojang's GpuSampler: how a texture is sampled (a name only).
package com.mojang.renderpearl.api.textures;

public record GpuSampler(String name) {
}
