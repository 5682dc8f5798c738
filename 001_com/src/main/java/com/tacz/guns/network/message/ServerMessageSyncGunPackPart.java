/*
 * Packs the server's gun pack data maps into one serialized cache, compresses and splits it into
 * parts, and wraps them in a Snapshot that chooses, per player, which payload to send. On the
 * client, each arriving part is passed on the main thread to one static receiver. When the
 * receiver returns a full byte array, those bytes are decoded and installed as the connection's
 * cache. Extended carries the same wire format under a second channel id for packs that need the
 * extended schema. prepare builds the Snapshot that send later uses, and clearPendingSync discards
 * a partly received transfer.
 */
package com.tacz.guns.network.message;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tacz.guns.GunMod;
import com.tacz.guns.network.NetworkHandler;
import com.tacz.guns.resource.network.DataType;
import com.tacz.guns.resource.network.GunPackSync;

import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public record ServerMessageSyncGunPackPart(GunPackSync.Part part) implements CustomPacketPayload {
    public static final Type<ServerMessageSyncGunPackPart> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("tacz", "s2c_sync_gunpack_part"));

    /**
     * Reads fields in the same order that write emits them: transfer id, index, compressed size,
     * uncompressed size, then the data bytes, which are capped at 262144 on read.
     */
    public static final StreamCodec<FriendlyByteBuf, ServerMessageSyncGunPackPart> CODEC =
            StreamCodec.ofMember(
                    (message, buf) -> message.write(buf),
                    buf -> new ServerMessageSyncGunPackPart(new GunPackSync.Part(
                            buf.readUUID(),
                            buf.readVarInt(),
                            buf.readVarInt(),
                            buf.readVarInt(),
                            buf.readByteArray(262144)
                    ))
            );

    /**
     * Static, so parts from successive messages build up in one place; every handle call shares
     * it, and it is emptied by clearPendingSync or after any failure.
     */
    private static final GunPackSync.Receiver RECEIVER = new GunPackSync.Receiver();

    private void write(FriendlyByteBuf buf) {
        buf.writeUUID(this.part.transferId());
        buf.writeVarInt(this.part.index());
        buf.writeVarInt(this.part.compressedSize());
        buf.writeVarInt(this.part.uncompressedSize());
        buf.writeByteArray(this.part.data());
    }

    @Override
    public Type<ServerMessageSyncGunPackPart> type() {
        return TYPE;
    }

    /**
     * Sends the identical payload under its own id, so send can tell whether a client has
     * registered the extended channel.
     */
    public record Extended(ServerMessageSyncGunPackPart payload) implements CustomPacketPayload {
        public static final Type<Extended> TYPE =
                new Type<>(Identifier.fromNamespaceAndPath("tacz", "s2c_pack_part_120"));

        public static final StreamCodec<FriendlyByteBuf, Extended> CODEC =
                ServerMessageSyncGunPackPart.CODEC.map(Extended::new, Extended::payload);

        @Override
        public Type<Extended> type() {
            return TYPE;
        }
    }

    public record Snapshot(
            List<ServerMessageSyncGunPackPart> messages,
            @Nullable ServerMessageSyncGunPack legacy,
            boolean extended
    ) {
        /**
         * Extended packs go only over the extended channel and never fall back to legacy. Other
         * packs try chunked parts first, then the single legacy message if prepare built one, and
         * otherwise disconnect the player.
         */
        public void send(ServerPlayer player) {
            if (extended) {
                if (ServerPlayNetworking.canSend(player, Extended.TYPE)) {
                    messages.forEach(message -> NetworkHandler.sendToClientPlayer(new Extended(message), player));
                } else {
                    player.connection.disconnect(Component.literal(
                            "This gun pack uses TaCZ attachment data not supported by your client."));
                }
                return;
            }
            if (ServerPlayNetworking.canSend(player, TYPE)) {
                messages.forEach(message -> NetworkHandler.sendToClientPlayer(message, player));
            } else if (legacy != null) {
                NetworkHandler.sendToClientPlayer(legacy, player);
            } else {
                player.connection.disconnect(Component.literal(
                        "This gun pack needs a TaCZ client with chunked pack sync."));
            }
        }
    }

    /**
     * Data types that need the extended schema are kept only when their map is non-empty, so an
     * unused newer type does not by itself force extended mode.
     */
    public static Snapshot prepare(Map<DataType, Map<Identifier, String>> input) {
        var cache = new EnumMap<DataType, Map<Identifier, String>>(DataType.class);
        input.forEach((type, data) -> {
            if (!type.needsExtendedSchema() || !data.isEmpty()) {
                cache.put(type, data);
            }
        });
        // Extended is chosen if any kept type needs the extended schema, or if any gun JSON has a
        // builtin_attachments object with a non-string value.
        boolean extended = cache.keySet().stream().anyMatch(DataType::needsExtendedSchema)
                || cache.getOrDefault(DataType.GUN_DATA, Map.of()).values().stream()
                        .anyMatch(ServerMessageSyncGunPackPart::usesNewBuiltinFormat);
        // Starts at 256 bytes and may grow to 67108864 bytes, which is the same limit passed to
        // writeCache.
        var buf = new FriendlyByteBuf(Unpooled.buffer(256, 67108864));
        try {
            ServerMessageSyncGunPack.writeCache(buf, cache, 67108864);
            // Copies the readable bytes out because compressAndSplit takes a plain byte array; the
            // finally block then frees the buffer on every path.
            byte[] payload = new byte[buf.readableBytes()];
            buf.readBytes(payload);
            List<GunPackSync.Part> parts = GunPackSync.compressAndSplit(payload);
            GunMod.LOGGER.info("Prepared gun pack sync: {} bytes -> {} compressed bytes, {} part(s)",
                    payload.length, parts.getFirst().compressedSize(), parts.size());
            // Legacy is allowed only when the pack is not extended, the serialized payload is at
            // most 1048576 bytes, and every JSON string is within
            // FriendlyByteBuf.MAX_STRING_LENGTH, since the legacy message carries the raw map.
            boolean fitsLegacy = !extended
                    && payload.length <= 1048576
                    && cache.values().stream()
                            .flatMap(entries -> entries.values().stream())
                            .allMatch(json -> json.length() <= FriendlyByteBuf.MAX_STRING_LENGTH);
            return new Snapshot(
                    parts.stream().map(ServerMessageSyncGunPackPart::new).toList(),
                    fitsLegacy ? new ServerMessageSyncGunPack(cache) : null,
                    extended);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot prepare gun pack snapshot", e);
        } finally {
            buf.release();
        }
    }

    /**
     * A substring test skips parsing for JSON that never mentions the key. For example,
     * {"builtin_attachments":{"a":"x"}} gives false, while {"builtin_attachments":{"a":{}}} gives
     * true. Malformed JSON makes Gson throw an unchecked exception, which leaves prepare.
     */
    private static boolean usesNewBuiltinFormat(String json) {
        if (!json.contains("builtin_attachments")) {
            return false;
        }
        JsonElement root = JsonParser.parseString(json);
        if (!root.isJsonObject()) {
            return false;
        }
        JsonElement builtin = root.getAsJsonObject().get("builtin_attachments");
        return builtin != null
                && builtin.isJsonObject()
                && builtin.getAsJsonObject().entrySet().stream()
                        .anyMatch(entry -> !entry.getValue().isJsonPrimitive()
                                || !entry.getValue().getAsJsonPrimitive().isString());
    }

    @Environment(EnvType.CLIENT)
    public static void clearPendingSync() {
        RECEIVER.clear();
    }

    @Environment(EnvType.CLIENT)
    @SuppressWarnings("resource")
    public void handle(Connection connection) {
        // Moves the work onto the client main thread, so all receiver access happens on one thread
        // in arrival order.
        Minecraft.getInstance().execute(() -> {
            // Drops parts for a connection that is no longer current without touching the
            // receiver.
            if (!ServerMessageSyncGunPack.isCurrent(connection)) {
                return;
            }
            try {
                byte[] full = RECEIVER.accept(this.part);
                // A null result means more parts are still expected.
                if (full == null) {
                    return;
                }
                var buf = new FriendlyByteBuf(Unpooled.wrappedBuffer(full));
                try {
                    ServerMessageSyncGunPack.installCache(
                            ServerMessageSyncGunPack.readCache(buf, 67108864),
                            connection);
                } finally {
                    buf.release();
                }
            } catch (IOException | RuntimeException e) {
                RECEIVER.clear();
                GunMod.LOGGER.error("Failed to synchronize gun pack data", e);
                connection.disconnect(Component.literal("Failed to synchronize gun pack data"));
            }
        });
    }
}
