// Stand-in for Minecraft's OitPipelineSet: the three pipelines of an order-independent-transparency
// draw, built from one base builder.
package net.minecraft.client.renderer.oit;

import java.util.function.Consumer;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

public record OitPipelineSet(RenderPipeline depthBoundsPipeline, RenderPipeline transmittancePipeline,
                             RenderPipeline accumulatePipeline) {
    public static Builder builder(String name, RenderPipeline.Builder base) {
        return new Builder(name, base.buildSnippet());
    }

    public static final class Builder {
        private final String name;
        private final RenderPipeline.Snippet base;
        private Consumer<RenderPipeline.Builder> accumulate = builder -> { };

        private Builder(String name, RenderPipeline.Snippet base) {
            this.name = name;
            this.base = base;
        }

        public Builder withAccumulateModifier(Consumer<RenderPipeline.Builder> modifier) {
            this.accumulate = modifier;
            return this;
        }

        public OitPipelineSet build() {
            RenderPipeline.Builder accumulateBuilder = stage(OitStage.ACCUMULATE);
            accumulate.accept(accumulateBuilder);
            return new OitPipelineSet(stage(OitStage.DEPTH_BOUNDS).build(), stage(OitStage.TRANSMITTANCE).build(),
                    accumulateBuilder.build());
        }

        private RenderPipeline.Builder stage(OitStage stage) {
            String path = "pipeline/oit/" + name + "/" + stage.name().toLowerCase(java.util.Locale.ROOT);
            return RenderPipeline.builder(base).withLocation(Identifier.parse(path.toLowerCase(java.util.Locale.ROOT)))
                    .withShaderDefine("OIT_" + stage.name());
        }
    }
}
