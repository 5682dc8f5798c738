// Stand-in for Minecraft's Holder: a reference to a registered value.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T value();

    /** Whether the value is in the tag (as the data packs define it); a holder without a key is in none. */
    default boolean is(net.minecraft.tags.TagKey<T> tag) {
        return this instanceof Reference<T> reference && reference.key() != null
                && net.minecraft.tags.TagLoader.entries(tag).contains(reference.key().identifier());
    }

    static <T> Holder<T> direct(T value) {
        return new Reference<>(null, value);
    }

    record Reference<T>(ResourceKey<T> key, T value) implements Holder<T> {
    }
}
