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
        // Made with the mods' mixins that the stand-in applies (their accessors read its setup).
        return net.fabricmc.loader.impl.InterfaceMixins.create(RenderType.class, new Class<?>[] {String.class, RenderSetup.class}, name, setup);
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
        // Made with the mods' mixins that the stand-in applies (their guard runs before its OIT draw).
        return net.fabricmc.loader.impl.InterfaceMixins.create(PreparedRenderType.class,
                new Class<?>[] {RenderType.class, net.minecraft.client.renderer.oit.OitPipelineSet.class}, this, state.oitPipelines());
    }

    @Override
    public String toString() {
        return "RenderType[" + name + "]";
    }
}
