// Stand-in for Mojang's BindGroupLayout: a named set of shader bindings.
package com.mojang.blaze3d.pipeline;

public record BindGroupLayout(String name) {
    public static Builder builder() {
        return new Builder();
    }

    /** Collects the named bindings; the layout is named after them. */
    public static final class Builder {
        private final java.util.List<String> names = new java.util.ArrayList<>();

        public Builder withUniform(String name, com.mojang.blaze3d.shaders.UniformType type) {
            names.add(name);
            return this;
        }

        public BindGroupLayout build() {
            return new BindGroupLayout(String.join(",", names));
        }
    }
}
