// Stand-in for Minecraft's RegistryOps: a format's ops, made for a set of registries.
package net.minecraft.resources;

import com.mojang.serialization.DelegatingOps;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.HolderLookup;

public final class RegistryOps<T> extends DelegatingOps<T> {
    private RegistryOps(DynamicOps<T> delegate, HolderLookup.Provider lookup) {
        super(delegate);
    }

    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider lookup) {
        return new RegistryOps<>(delegate, lookup);
    }
}
