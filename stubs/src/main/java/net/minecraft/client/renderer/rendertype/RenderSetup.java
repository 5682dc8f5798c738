// Stand-in for Minecraft's RenderSetup: what a render type binds around its pipeline (textures,
// lightmap, overlay, sorting, OIT pipelines, outline).
package net.minecraft.client.renderer.rendertype;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.renderer.oit.OitPipelineSet;
import net.minecraft.resources.Identifier;

public class RenderSetup {
    private final RenderPipeline pipeline;
    private final Map<String, TextureBinding> textures;
    private final boolean useLightmap;
    private final boolean useOverlay;
    private final boolean sortOnUpload;
    private final OitPipelineSet oitPipelines;
    private final OutlineProperty outlineProperty;
    private final OutputTarget outputTarget;

    private RenderSetup(RenderSetupBuilder b) {
        this.pipeline = b.pipeline;
        this.textures = Map.copyOf(b.textures);
        this.useLightmap = b.useLightmap;
        this.useOverlay = b.useOverlay;
        this.sortOnUpload = b.sortOnUpload;
        this.oitPipelines = b.oitPipelines;
        this.outlineProperty = b.outlineProperty;
        this.outputTarget = b.outputTarget;
    }

    public static RenderSetupBuilder builder(RenderPipeline pipeline) {
        return new RenderSetupBuilder(pipeline);
    }

    RenderPipeline pipeline() {
        return pipeline;
    }

    boolean sortOnUpload() {
        return sortOnUpload;
    }

    OitPipelineSet oitPipelines() {
        return oitPipelines;
    }

    OutputTarget outputTarget() {
        return outputTarget;
    }

    OutlineProperty outlineProperty() {
        return outlineProperty;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RenderSetup s && s.pipeline == pipeline && s.textures.equals(textures)
                && s.useLightmap == useLightmap && s.useOverlay == useOverlay && s.sortOnUpload == sortOnUpload
                && s.oitPipelines == oitPipelines && s.outlineProperty == outlineProperty;
    }

    @Override
    public int hashCode() {
        return pipeline.hashCode() * 31 + textures.hashCode();
    }

    /** A texture bound to a sampler (made with the mods' accessors, which read its location). */
    static class TextureBinding {
        private final Identifier location;

        TextureBinding(Identifier location) {
            this.location = location;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof TextureBinding t && t.location.equals(location);
        }

        @Override
        public int hashCode() {
            return location.hashCode();
        }
    }

    public enum OutlineProperty {
        NONE, IS_OUTLINE, AFFECTS_OUTLINE
    }

    public static final class RenderSetupBuilder {
        private final RenderPipeline pipeline;
        private final Map<String, TextureBinding> textures = new LinkedHashMap<>();
        private boolean useLightmap;
        private boolean useOverlay;
        private boolean sortOnUpload;
        private OitPipelineSet oitPipelines;
        private OutlineProperty outlineProperty = OutlineProperty.NONE;
        private OutputTarget outputTarget = OutputTarget.MAIN_TARGET;

        private RenderSetupBuilder(RenderPipeline pipeline) {
            this.pipeline = pipeline;
        }

        public RenderSetupBuilder withTexture(String sampler, Identifier texture) {
            textures.put(sampler, net.fabricmc.loader.impl.InterfaceMixins.create(TextureBinding.class, new Class<?>[] {Identifier.class}, texture));
            return this;
        }

        public RenderSetupBuilder useLightmap() {
            useLightmap = true;
            return this;
        }

        public RenderSetupBuilder useOverlay() {
            useOverlay = true;
            return this;
        }

        public RenderSetupBuilder sortOnUpload() {
            sortOnUpload = true;
            return this;
        }

        /**
         * The flag is dropped in this stub, whereas Minecraft's builder records it in the setup.
         */
        public RenderSetupBuilder affectsCrumbling() {
            return this;
        }

        public RenderSetupBuilder setOitPipelines(OitPipelineSet set) {
            oitPipelines = set;
            return this;
        }

        public RenderSetupBuilder setOutline(OutlineProperty property) {
            outlineProperty = property;
            return this;
        }

        /**
         * The transform is dropped in this stub, whereas Minecraft's builder keeps it in the
         * setup.
         */
        public RenderSetupBuilder setTextureTransform(TextureTransform transform) {
            return this;
        }

        public RenderSetup createRenderSetup() {
            // Made with the mods' mixins that the stand-in applies (their accessors read its textures).
            return net.fabricmc.loader.impl.InterfaceMixins.create(RenderSetup.class, new Class<?>[] {RenderSetupBuilder.class}, this);
        }
    }
}
