package com.tacz.guns.resource;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * A gun pack's gunpack.meta.json: the mods (and Minecraft) it needs, and the
 * overlay directories that apply to some Minecraft versions.
 */
public class PackMeta {
    @SerializedName("dependencies")
    @Nullable
    private Map<String, String> dependencies;
    @SerializedName("overlays")
    @Nullable
    private Overlays overlays;

    @Nullable
    public Map<String, String> getDependencies() {
        return dependencies;
    }

    @Nullable
    public Overlays getOverlays() {
        return overlays;
    }

    public record Overlays(List<OverlayEntry> entries) {
    }

    public record OverlayEntry(String directory, String minecraft) {
    }
}
