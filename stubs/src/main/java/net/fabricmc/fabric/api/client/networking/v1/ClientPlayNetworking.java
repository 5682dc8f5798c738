// Stand-in for Fabric API's ClientPlayNetworking: the client's payload receivers and sending to the
// server, over the host's loopback link.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.impl.networking.Loopback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {
    }

    /**
     * Sets the receiver for payloads of this type sent by the server; the type must be registered
     * with PayloadTypeRegistry.playS2C(). Returns false, changing nothing, if one is already set.
     */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistry.playS2C().get(type.id()) == null) {
            throw new IllegalArgumentException("Payload type " + type.id() + " is not registered for " + PayloadTypeRegistry.playS2C());
        }
        return Loopback.CLIENT_RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Encodes, decodes and hands the payload to the server; throws when not connected. */
    public static void send(CustomPacketPayload payload) {
        Loopback.sendToServer(payload);
    }

    /** True when connected and the server has a receiver for the type. */
    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return Loopback.isConnected() && Loopback.SERVER_RECEIVERS.containsKey(type.id());
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        /** Runs on the client thread. */
        void receive(T payload, Context context);
    }

    /** The client and its player, which received the payload. */
    public record Context(Minecraft client, LocalPlayer player) {
    }
}
