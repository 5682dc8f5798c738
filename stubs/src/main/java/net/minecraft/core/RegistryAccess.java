// Stand-in for Minecraft's RegistryAccess: the registries of a server (the stand-in's are the built-in ones).
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    interface Frozen extends RegistryAccess {
    }
}
