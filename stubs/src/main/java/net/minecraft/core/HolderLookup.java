// Stand-in for Minecraft's HolderLookup: the registries a save or a packet is read against.
package net.minecraft.core;

public interface HolderLookup<T> {
    interface Provider {
        /** The ops a codec reads and writes with when it looks ids up in these registries. */
        default <V> net.minecraft.resources.RegistryOps<V> createSerializationContext(com.mojang.serialization.DynamicOps<V> ops) {
            return net.minecraft.resources.RegistryOps.create(ops, this);
        }
    }
}
