/*
 * Picks, by reflection, which VertexBufferWriter method receives vertex pushes and shares that
 * pick through INSTANCE, called with the same five arguments.
 */
package com.github.solnora.simplebedrockmodel.v1.client.compat.sodium;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.caffeinemc.mods.sodium.api.vertex.buffer.VertexBufferWriter;

import org.lwjgl.system.MemoryStack;

@FunctionalInterface
public interface SodiumVertexPush {
    /**
     * Resolved once at interface initialization, so every push reuses one method reference.
     */
    SodiumVertexPush INSTANCE = resolve();

    void push(VertexBufferWriter writer, MemoryStack stack, long pointer, int count, VertexFormat format);

    private static SodiumVertexPush resolve() {
        // Use sodium$push when the installed Sodium API provides it, otherwise fall back to push.
        try {
            // The returned Method is discarded; only whether the lookup throws matters.
            VertexBufferWriter.class.getMethod("sodium$push", MemoryStack.class, long.class, int.class, VertexFormat.class);
            return Sodium0814VertexPush::push;
        } catch (NoSuchMethodException ignored) {
            return VertexBufferWriter::push;
        }
    }
}
