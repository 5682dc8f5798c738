// Stand-in for the in-memory link that a single-player game's networking rides on: the integrated
// server, its one connected player and that player's client, in one process. The host connects it.
// A payload sent either way is encoded with the codec registered for its direction, decoded from
// the bytes, and its receiver is queued on the other side's task queue.
package net.fabricmc.fabric.impl.networking;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Loopback {
    private static final Logger LOGGER = LoggerFactory.getLogger("Loopback");
    /** The receivers by payload id, set through ServerPlayNetworking and ClientPlayNetworking. */
    public static final Map<Identifier, ServerPlayNetworking.PlayPayloadHandler<?>> SERVER_RECEIVERS = new ConcurrentHashMap<>();
    public static final Map<Identifier, ClientPlayNetworking.PlayPayloadHandler<?>> CLIENT_RECEIVERS = new ConcurrentHashMap<>();
    private static MinecraftServer server;
    private static ServerPlayer serverPlayer;
    private static LocalPlayer clientPlayer;
    private static ClientPacketListener listener;

    private Loopback() {
    }

    /**
     * Joins the server player to its client and fires ServerPlayConnectionEvents.JOIN, then
     * ClientPlayConnectionEvents.JOIN. Call it once
     * the player is on the server and Minecraft's player and level are set.
     */
    public static ClientPacketListener connect(MinecraftServer server, ServerPlayer serverPlayer, LocalPlayer clientPlayer) {
        return connect(server, serverPlayer, clientPlayer, true);
    }

    /** As connect, but memory false makes the client see the server as a remote one. */
    public static ClientPacketListener connect(MinecraftServer server, ServerPlayer serverPlayer, LocalPlayer clientPlayer, boolean memory) {
        if (listener != null) {
            throw new IllegalStateException("Already connected; disconnect first");
        }
        Connection[] connection = new Connection[1];
        connection[0] = new Connection(memory, reason -> closed(connection[0], reason));
        Loopback.server = server;
        Loopback.serverPlayer = serverPlayer;
        Loopback.clientPlayer = clientPlayer;
        listener = new ClientPacketListener(connection[0]);
        net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(serverPlayer.connection,
                payload -> sendToClient(serverPlayer, payload), server);
        ClientPlayConnectionEvents.JOIN.invoker().onJoin(listener, ClientPlayNetworking::send, Minecraft.getInstance());
        return listener;
    }

    /**
     * The player leaves: closes the connection, which fires ClientPlayConnectionEvents.DISCONNECT,
     * then ServerPlayConnectionEvents.DISCONNECT.
     */
    public static void disconnect(Component reason) {
        if (listener != null) {
            listener.getConnection().disconnect(reason);
        }
    }

    /** The client's listener while connected, else null (what Minecraft.getConnection() answers). */
    public static ClientPacketListener listener() {
        return listener;
    }

    public static boolean isConnected() {
        return listener != null;
    }

    public static boolean isConnected(ServerPlayer player) {
        return listener != null && player == serverPlayer;
    }

    private static void closed(Connection connection, Component reason) {
        if (listener == null || listener.getConnection() != connection) {
            return;
        }
        LOGGER.info("{} lost connection: {}", serverPlayer.getScoreboardName(), reason.getString());
        ClientPacketListener old = listener;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onDisconnect(old, Minecraft.getInstance());
        net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(serverPlayer.connection, server);
        listener = null;
        server = null;
        serverPlayer = null;
        clientPlayer = null;
    }

    /** Server to client; a player other than the connected one receives nothing. */
    @SuppressWarnings("unchecked")
    public static void sendToClient(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload received = transfer(PayloadTypeRegistry.playS2C(), payload);
        if (!isConnected(player)) {
            return;
        }
        var handler = (ClientPlayNetworking.PlayPayloadHandler<CustomPacketPayload>) CLIENT_RECEIVERS.get(payload.type().id());
        if (handler == null) {
            LOGGER.warn("The client has no receiver for {}; dropped", payload.type().id());
            return;
        }
        ClientPacketListener target = listener;
        Minecraft client = Minecraft.getInstance();
        LocalPlayer receiver = clientPlayer;
        client.execute(() -> {
            if (listener == target) {
                handler.receive(received, new ClientPlayNetworking.Context(client, receiver));
            }
        });
    }

    /** Client to server; throws when the client is not connected. */
    @SuppressWarnings("unchecked")
    public static void sendToServer(CustomPacketPayload payload) {
        CustomPacketPayload received = transfer(PayloadTypeRegistry.playC2S(), payload);
        if (listener == null) {
            throw new IllegalStateException("Cannot send " + payload.type().id() + ": the client is not connected");
        }
        var handler = (ServerPlayNetworking.PlayPayloadHandler<CustomPacketPayload>) SERVER_RECEIVERS.get(payload.type().id());
        if (handler == null) {
            LOGGER.warn("The server has no receiver for {}; dropped", payload.type().id());
            return;
        }
        ClientPacketListener target = listener;
        MinecraftServer targetServer = server;
        ServerPlayer sender = serverPlayer;
        targetServer.execute(() -> {
            if (listener == target) {
                handler.receive(received, new ServerPlayNetworking.Context(targetServer, sender));
            }
        });
    }

    /** Writes the payload with its registered codec and reads it back; all bytes must be read. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static CustomPacketPayload transfer(PayloadTypeRegistry<RegistryFriendlyByteBuf> registry, CustomPacketPayload payload) {
        Identifier id = payload.type().id();
        var entry = registry.get(id);
        if (entry == null) {
            throw new IllegalArgumentException("Payload type " + id + " is not registered for " + registry);
        }
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec = (StreamCodec) entry.codec();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        try {
            codec.encode(buf, payload);
            CustomPacketPayload decoded = codec.decode(buf);
            if (buf.isReadable()) {
                throw new DecoderException(buf.readableBytes() + " bytes left after reading payload " + id);
            }
            return decoded;
        } finally {
            buf.release();
        }
    }
}
