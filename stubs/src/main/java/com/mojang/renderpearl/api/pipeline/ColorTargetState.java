// Stand-in for Mojang's render-pipeline ColorTargetState: the blend of a colour target (null: none).
package com.mojang.renderpearl.api.pipeline;

public record ColorTargetState(BlendFunction blendFunction) {
    public static final ColorTargetState DEFAULT = new ColorTargetState(null);
}
