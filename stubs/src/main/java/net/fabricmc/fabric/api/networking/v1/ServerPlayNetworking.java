// Stand-in for Fabric API's ServerPlayNetworking: the server's payload receivers and sending to a
// player's client, over the host's loopback link.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.impl.networking.Loopback;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    /**
     * Sets the receiver for payloads of this type sent by clients; the type must be registered
     * with PayloadTypeRegistry.playC2S(). Returns false, changing nothing, if one is already set.
     */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistry.playC2S().get(type.id()) == null) {
            throw new IllegalArgumentException("Payload type " + type.id() + " is not registered for " + PayloadTypeRegistry.playC2S());
        }
        return Loopback.SERVER_RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Encodes, decodes and hands the payload to the player's client, if connected. */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        Loopback.sendToClient(player, payload);
    }

    /** True when the player is the connected one and its client has a receiver for the type. */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return Loopback.isConnected(player) && Loopback.CLIENT_RECEIVERS.containsKey(type.id());
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        /** Runs on the server thread. */
        void receive(T payload, Context context);
    }

    /** The server and the player that sent the payload. */
    public record Context(MinecraftServer server, ServerPlayer player) {
    }
}
