// Stand-in for Minecraft's FeatureRendererType: the key a feature renderer is registered under.
package net.minecraft.client.renderer.feature;

public final class FeatureRendererType<T> {
    private final String name;

    private FeatureRendererType(String name) {
        this.name = name;
    }

    public static <T> FeatureRendererType<T> create(String name) {
        return new FeatureRendererType<>(name);
    }

    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return "FeatureRendererType[" + name + "]";
    }
}
