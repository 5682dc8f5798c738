// Stand-in for Minecraft's ValueOutput: typed writes of data to save.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

/**
 * Only these writes exist here, unlike Minecraft's ValueOutput, which also writes floats, doubles,
 * shorts, int arrays, single children and typed lists.
 */
public interface ValueOutput {
    <T> void store(String key, Codec<T> codec, T value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putByte(String key, byte value);

    void putBoolean(String key, boolean value);

    void putString(String key, String value);

    ValueOutputList childrenList(String key);

    interface ValueOutputList {
        ValueOutput addChild();
    }
}
