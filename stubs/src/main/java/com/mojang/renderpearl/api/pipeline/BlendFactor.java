// Stand-in for Mojang's render-pipeline BlendFactor: the blend factors a pipeline names.
package com.mojang.renderpearl.api.pipeline;

public enum BlendFactor {
    ZERO, ONE, SRC_ALPHA, ONE_MINUS_SRC_ALPHA, SRC_COLOR, ONE_MINUS_SRC_COLOR, DST_ALPHA, DST_COLOR
}
