// Stand-in for Sodium's VertexBufferWriter: a vertex sink taking whole vertex runs from memory.
// Sodium is not installed here; a writer counts the vertices pushed to it.
package net.caffeinemc.mods.sodium.api.vertex.buffer;

import com.mojang.blaze3d.vertex.VertexFormat;

import org.lwjgl.system.MemoryStack;

public interface VertexBufferWriter {
    void push(MemoryStack stack, long pointer, int count, VertexFormat format);

    /** The name newer Sodium builds give push. */
    default void sodium$push(MemoryStack stack, long pointer, int count, VertexFormat format) {
        push(stack, pointer, count, format);
    }
}
