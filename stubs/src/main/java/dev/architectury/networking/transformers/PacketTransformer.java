// Stand-in for Architectury's PacketTransformer: a step between the wire and a payload's receiver
// that may hold, change or forward the packet's bytes through its sink.
package dev.architectury.networking.transformers;

import dev.architectury.networking.NetworkManager;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;

public interface PacketTransformer {
    void inbound(NetworkManager.Side side, Identifier id, RegistryFriendlyByteBuf buf, NetworkManager.PacketContext context,
                 TransformationSink sink);

    void outbound(NetworkManager.Side side, Identifier id, RegistryFriendlyByteBuf buf, TransformationSink sink);

    @FunctionalInterface
    interface TransformationSink {
        void accept(NetworkManager.Side side, Identifier id, RegistryFriendlyByteBuf buf);
    }
}
