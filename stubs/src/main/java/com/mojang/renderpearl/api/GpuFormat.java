// Stand-in for Mojang's GpuFormat: texture formats.
package com.mojang.renderpearl.api;

public enum GpuFormat {
    RGBA8_UNORM, RED8_UNORM, DEPTH24_STENCIL8, DEPTH32_FLOAT
}
