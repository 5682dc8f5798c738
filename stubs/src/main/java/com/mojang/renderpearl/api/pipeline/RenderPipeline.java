// Stand-in for Mojang's RenderPipeline: the description of a GPU pipeline (shaders, defines, layouts,
// blend, depth), kept as plain values. Nothing is compiled.
package com.mojang.renderpearl.api.pipeline;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.pipeline.BindGroupLayout;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.Identifier;

public class RenderPipeline {
    private final Identifier location;
    private final Identifier vertexShader;
    private final Identifier fragmentShader;
    private final Map<String, Object> defines;
    private final List<BindGroupLayout> bindGroupLayouts;
    private final boolean cull;
    private final ColorTargetState colorTargetState;
    private final DepthStencilState depthStencilState;
    private final VertexFormat vertexFormat;
    private final PrimitiveTopology topology;
    private final PolygonMode polygonMode;
    private final int sortKey;

    private RenderPipeline(Builder b) {
        this.location = b.location;
        this.vertexShader = b.vertexShader;
        this.fragmentShader = b.fragmentShader;
        this.defines = Map.copyOf(b.defines);
        this.bindGroupLayouts = List.copyOf(b.bindGroupLayouts);
        this.cull = b.cull;
        this.colorTargetState = b.colorTargetState;
        this.depthStencilState = b.depthStencilState;
        this.vertexFormat = b.vertexFormat;
        this.topology = b.topology;
        this.polygonMode = PolygonMode.FILL;
        this.sortKey = 0;
    }

    /** For a subclass: every setting given, as the getters return them. */
    protected RenderPipeline(Identifier location, Identifier vertexShader, Identifier fragmentShader, Map<String, Object> defines,
                             List<BindGroupLayout> bindGroupLayouts, List<ColorTargetState> colorTargetStates,
                             DepthStencilState depthStencilState, PolygonMode polygonMode, boolean cull,
                             List<VertexFormat> vertexFormatBindings, PrimitiveTopology topology, int sortKey) {
        this.location = location;
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        this.defines = Map.copyOf(defines);
        this.bindGroupLayouts = List.copyOf(bindGroupLayouts);
        this.cull = cull;
        this.colorTargetState = colorTargetStates.isEmpty() ? ColorTargetState.DEFAULT : colorTargetStates.getFirst();
        this.depthStencilState = depthStencilState;
        this.vertexFormat = vertexFormatBindings.isEmpty() ? null : vertexFormatBindings.getFirst();
        this.topology = topology;
        this.polygonMode = polygonMode;
        this.sortKey = sortKey;
    }

    public static Builder builder(Snippet... snippets) {
        Builder builder = new Builder();
        for (Snippet snippet : snippets) {
            snippet.applyTo(builder);
        }
        return builder;
    }

    public Identifier getVertexShader() {
        return vertexShader;
    }

    public Identifier getFragmentShader() {
        return fragmentShader;
    }

    public Map<String, Object> getShaderDefines() {
        return defines;
    }

    public List<BindGroupLayout> getBindGroupLayouts() {
        return bindGroupLayouts;
    }

    public boolean isCull() {
        return cull;
    }

    public ColorTargetState getColorTargetState() {
        return colorTargetState;
    }

    public DepthStencilState getDepthStencilState() {
        return depthStencilState;
    }

    public VertexFormat getVertexFormat() {
        return vertexFormat;
    }

    public PrimitiveTopology getPrimitiveTopology() {
        return topology;
    }

    public List<ColorTargetState> getColorTargetStates() {
        return List.of(colorTargetState);
    }

    public List<VertexFormat> getVertexFormatBindings() {
        return vertexFormat == null ? List.of() : List.of(vertexFormat);
    }

    public PolygonMode getPolygonMode() {
        return polygonMode;
    }

    public int getSortKey() {
        return sortKey;
    }

    @Override
    public String toString() {
        return "RenderPipeline[" + location + "]";
    }

    /** A reusable part of a builder's settings. */
    public static final class Snippet {
        private final Builder settings;

        private Snippet(Builder settings) {
            this.settings = settings;
        }

        void applyTo(Builder target) {
            settings.copyInto(target);
        }
    }

    public static final class Builder {
        private Identifier location;
        private Identifier vertexShader;
        private Identifier fragmentShader;
        private final Map<String, Object> defines = new LinkedHashMap<>();
        private final List<BindGroupLayout> bindGroupLayouts = new ArrayList<>();
        private boolean cull = true;
        private ColorTargetState colorTargetState = ColorTargetState.DEFAULT;
        private DepthStencilState depthStencilState = DepthStencilState.DEFAULT;
        private VertexFormat vertexFormat;
        private PrimitiveTopology topology = PrimitiveTopology.QUADS;

        private Builder() {
        }

        private void copyInto(Builder t) {
            if (location != null) t.location = location;
            if (vertexShader != null) t.vertexShader = vertexShader;
            if (fragmentShader != null) t.fragmentShader = fragmentShader;
            t.defines.putAll(defines);
            t.bindGroupLayouts.addAll(bindGroupLayouts);
            t.cull = cull;
            t.colorTargetState = colorTargetState;
            t.depthStencilState = depthStencilState;
            if (vertexFormat != null) t.vertexFormat = vertexFormat;
            t.topology = topology;
        }

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withVertexShader(Identifier shader) {
            this.vertexShader = shader;
            return this;
        }

        public Builder withFragmentShader(Identifier shader) {
            this.fragmentShader = shader;
            return this;
        }

        public Builder withShaderDefine(String name) {
            defines.put(name, Boolean.TRUE);
            return this;
        }

        public Builder withShaderDefine(String name, float value) {
            defines.put(name, value);
            return this;
        }

        public Builder withBindGroupLayout(BindGroupLayout layout) {
            bindGroupLayouts.add(layout);
            return this;
        }

        public Builder withCull(boolean cull) {
            this.cull = cull;
            return this;
        }

        public Builder withColorTargetState(ColorTargetState state) {
            this.colorTargetState = state;
            return this;
        }

        public Builder withDepthStencilState(DepthStencilState state) {
            this.depthStencilState = state;
            return this;
        }

        public Builder withVertexBinding(int binding, VertexFormat format) {
            this.vertexFormat = format;
            return this;
        }

        public Builder withPrimitiveTopology(PrimitiveTopology topology) {
            this.topology = topology;
            return this;
        }

        public Snippet buildSnippet() {
            Builder copy = new Builder();
            copyInto(copy);
            return new Snippet(copy);
        }

        public RenderPipeline build() {
            if (location == null) {
                throw new IllegalStateException("A render pipeline needs a location");
            }
            return new RenderPipeline(this);
        }
    }
}
