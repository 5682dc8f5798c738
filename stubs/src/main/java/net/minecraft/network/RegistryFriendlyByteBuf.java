// Stand-in for Minecraft's RegistryFriendlyByteBuf: the buffer play payloads are written to, where
// registry entries such as item stacks can be encoded. This host has one set of registries, shared
// by the server and its client.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    public RegistryFriendlyByteBuf(ByteBuf source, net.minecraft.core.RegistryAccess registries) {
        super(source);
        this.registries = registries;
    }

    private net.minecraft.core.RegistryAccess registries;

    /** The registries entries are written against (null when made without). */
    public net.minecraft.core.RegistryAccess registryAccess() {
        return registries;
    }
}
