// Stand-in for Mojang's render-pipeline BlendFunction: the colour and alpha factors of a blend.
package com.mojang.renderpearl.api.pipeline;

public record BlendFunction(BlendFactor sourceColor, BlendFactor destColor, BlendFactor sourceAlpha,
                            BlendFactor destAlpha) {
    public static final BlendFunction TRANSLUCENT = new BlendFunction(BlendFactor.SRC_ALPHA,
            BlendFactor.ONE_MINUS_SRC_ALPHA, BlendFactor.ONE, BlendFactor.ONE_MINUS_SRC_ALPHA);
    public static final BlendFunction ADDITIVE = new BlendFunction(BlendFactor.ONE, BlendFactor.ONE,
            BlendFactor.ONE, BlendFactor.ONE);
}
