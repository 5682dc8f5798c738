// Stand-in for Minecraft's ValueInput: typed reads of saved data.
package net.minecraft.world.level.storage;

import java.util.Optional;

import com.mojang.serialization.Codec;

/**
 * Only these reads exist here, unlike Minecraft's ValueInput, which also reads single children,
 * typed lists, floats, doubles and shorts.
 */
public interface ValueInput {
    <T> Optional<T> read(String key, Codec<T> codec);

    int getIntOr(String key, int fallback);

    long getLongOr(String key, long fallback);

    byte getByteOr(String key, byte fallback);

    boolean getBooleanOr(String key, boolean fallback);

    String getStringOr(String key, String fallback);

    Iterable<ValueInput> childrenListOrEmpty(String key);
}
