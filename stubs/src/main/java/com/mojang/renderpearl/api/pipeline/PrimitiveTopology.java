// Stand-in for Mojang's render-pipeline PrimitiveTopology.
package com.mojang.renderpearl.api.pipeline;

public enum PrimitiveTopology {
    QUADS, TRIANGLES, TRIANGLE_STRIP, LINES, DEBUG_LINES
}
