/*
 * Ships the server's pack data to a client as a map from index directory to a map of file id to
 * raw JSON text, and on arrival loads it into the client's synced copy of CommonAssetsManager.
 * Encoding and decoding mirror each other: a VarInt count, then each key and its value, nested
 * once.
 */
package me.melnerex.lrtactical.network.message;

import java.util.LinkedHashMap;
import java.util.Map;

import me.melnerex.lrtactical.EquipmentMod;
import me.melnerex.lrtactical.resource.CommonAssetsManager;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** The server's throwable, melee and consumable data (raw JSON by directory and id), for the client to load. */
public record ServerMessageSyncLrData(Map<String, Map<Identifier, String>> cache) implements CustomPacketPayload {
    public static final Type<ServerMessageSyncLrData> TYPE = new Type<>(Identifier.fromNamespaceAndPath(EquipmentMod.MOD_ID, "sync_data"));
    public static final StreamCodec<FriendlyByteBuf, ServerMessageSyncLrData> STREAM_CODEC =
            StreamCodec.of((buffer, message) -> encode(message, buffer), ServerMessageSyncLrData::decode);

    @Override
    public Type<ServerMessageSyncLrData> type() {
        return TYPE;
    }

    public static void encode(ServerMessageSyncLrData message, FriendlyByteBuf buffer) {
        // writeMap puts a VarInt size before the entries, which is what decode reads back, and the
        // inner map is written the same way for each directory.
        buffer.writeMap(message.cache, FriendlyByteBuf::writeUtf,
                (buf, files) -> buf.writeMap(files, FriendlyByteBuf::writeIdentifier, FriendlyByteBuf::writeUtf));
    }

    public static ServerMessageSyncLrData decode(FriendlyByteBuf buffer) {
        // LinkedHashMap keeps arrival order, so directories and files load in the order the server
        // wrote them.
        Map<String, Map<Identifier, String>> cache = new LinkedHashMap<>();
        // Example: two directories with one and zero files read as 2, name, 1, id, json, name, 0.
        for (int kinds = buffer.readVarInt(); kinds > 0; kinds--) {
            String directory = buffer.readUtf();
            Map<Identifier, String> files = new LinkedHashMap<>();
            for (int count = buffer.readVarInt(); count > 0; count--) {
                files.put(buffer.readIdentifier(), buffer.readUtf());
            }
            cache.put(directory, files);
        }
        return new ServerMessageSyncLrData(cache);
    }

    public static void handle(ServerMessageSyncLrData message, ClientPlayNetworking.Context context) {
        // Loads into synced(), so what arrives replaces the client's received copy and leaves
        // get() untouched.
        CommonAssetsManager.synced().fromNetwork(message.cache);
    }
}
