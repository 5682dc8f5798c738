// Stand-in for Minecraft's RenderType: a named render setup around a pipeline.
package net.minecraft.client.renderer.rendertype;

import java.util.Optional;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

public class RenderType {
    private final String name;
    private final RenderSetup state;

    protected RenderType(String name, RenderSetup state) {
        this.name = name;
        this.state = state;
    }

    public static RenderType create(String name, RenderSetup setup) {
        return new RenderType(name, setup);
    }

    public String name() {
        return name;
    }

    public RenderPipeline pipeline() {
        return state.pipeline();
    }

    RenderSetup state() {
        return state;
    }

    public boolean hasBlending() {
        return pipeline().getColorTargetState().blendFunction() != null;
    }

    public boolean isOutline() {
        return state.outlineProperty() == RenderSetup.OutlineProperty.IS_OUTLINE;
    }

    public com.mojang.blaze3d.vertex.VertexFormat format() {
        return pipeline().getVertexFormat();
    }

    public boolean sortOnUpload() {
        return state.sortOnUpload();
    }

    /** The outline render type this one also draws into, when it affects the outline. */
    public Optional<RenderType> outline() {
        return state.outlineProperty() == RenderSetup.OutlineProperty.AFFECTS_OUTLINE
                ? Optional.of(this) : Optional.empty();
    }

    public PreparedRenderType prepare() {
        return new PreparedRenderType(this, state.oitPipelines());
    }

    @Override
    public String toString() {
        return "RenderType[" + name + "]";
    }
}
