// Stand-in for Mojang's UniformType: the kinds of uniform a bind group layout names.
package com.mojang.blaze3d.shaders;

public enum UniformType {
    UNIFORM_BUFFER, TEXEL_BUFFER
}
