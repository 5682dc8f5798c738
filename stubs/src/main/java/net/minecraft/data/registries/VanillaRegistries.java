// Stand-in for Minecraft's VanillaRegistries: the game's own registries as a lookup, before any
// world is loaded (the stand-in's are the built-in ones).
package net.minecraft.data.registries;

import net.minecraft.core.HolderLookup;

public final class VanillaRegistries {
    private VanillaRegistries() {
    }

    public static HolderLookup.Provider createLookup() {
        return new HolderLookup.Provider() {
        };
    }
}
