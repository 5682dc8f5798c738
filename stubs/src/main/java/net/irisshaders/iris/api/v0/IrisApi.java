// Stand-in for Iris's public API: whether a shader pack is in use and whether the shadow pass is
// being drawn. No shader pack is loaded.
package net.irisshaders.iris.api.v0;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

public final class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();
    private boolean shaderPackInUse;
    private boolean renderingShadowPass;

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    public boolean isShaderPackInUse() {
        return shaderPackInUse;
    }

    public boolean isRenderingShadowPass() {
        return renderingShadowPass;
    }

    public void assignPipeline(RenderPipeline pipeline, IrisProgram program) {
    }
}
