// Stand-in for Minecraft's ReloadableServerRegistries: the registries a server's data packs were loaded with.
package net.minecraft.server;

import net.minecraft.core.HolderLookup;

public final class ReloadableServerRegistries {
    private ReloadableServerRegistries() {
    }

    /** The loaded registries; the stand-in's are the built-in ones. */
    public static final class Holder {
        private final HolderLookup.Provider lookup = new HolderLookup.Provider() {
        };

        public HolderLookup.Provider lookup() {
            return lookup;
        }

        public net.minecraft.core.RegistryAccess.Frozen get() {
            return new net.minecraft.core.RegistryAccess.Frozen() {
            };
        }
    }
}
