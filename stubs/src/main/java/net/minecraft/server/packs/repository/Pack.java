// Stand-in for Minecraft's Pack: a pack a finder offers to the repository, opened when it is loaded.
package net.minecraft.server.packs.repository;

import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;

/**
 * Unlike Minecraft's Pack, this one keeps no pack metadata, so its ResourcesSupplier.openFull
 * receives only the location.
 */
public class Pack {
    private final PackLocationInfo location;
    private final ResourcesSupplier resources;
    private final PackSelectionConfig selectionConfig;

    public Pack(PackLocationInfo location, ResourcesSupplier resources, PackSelectionConfig selectionConfig) {
        this.location = location;
        this.resources = resources;
        this.selectionConfig = selectionConfig;
    }

    public String getId() {
        return location.id();
    }

    /** The pack's files, its overlays included. */
    public PackResources open() {
        return resources.openFull(location);
    }

    public boolean isRequired() {
        return selectionConfig.required();
    }

    public Position getDefaultPosition() {
        return selectionConfig.defaultPosition();
    }

    public enum Position {
        TOP,
        BOTTOM
    }

    @FunctionalInterface
    public interface ResourcesSupplier {
        PackResources openFull(PackLocationInfo location);
    }
}
