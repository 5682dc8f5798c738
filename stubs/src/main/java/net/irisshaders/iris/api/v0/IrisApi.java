// Stand-in for Iris's public API: whether a shader pack is in use, whether the shadow pass is being
// drawn, and the shader program a pipeline is drawn with under a pack. No shader pack is loaded.
package net.irisshaders.iris.api.v0;

import java.util.HashMap;
import java.util.Map;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

public final class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();
    private final Map<RenderPipeline, IrisProgram> programs = new HashMap<>();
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
        programs.put(pipeline, program);
    }

    public IrisProgram programOf(RenderPipeline pipeline) {
        return programs.get(pipeline);
    }

    /** What the game with Iris would report: a pack turned on or off, the shadow pass begun or ended. */
    public void setState(boolean shaderPackInUse, boolean renderingShadowPass) {
        this.shaderPackInUse = shaderPackInUse;
        this.renderingShadowPass = renderingShadowPass;
    }
}
