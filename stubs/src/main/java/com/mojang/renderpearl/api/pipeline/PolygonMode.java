// Stand-in for Mojang's PolygonMode: how a pipeline fills its primitives.
package com.mojang.renderpearl.api.pipeline;

public enum PolygonMode {
    FILL, WIREFRAME
}
