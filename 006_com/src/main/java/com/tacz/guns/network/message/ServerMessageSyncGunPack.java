package com.tacz.guns.network.message;

import com.tacz.guns.GunMod;
import com.tacz.guns.client.compat.RecipeViewerReloadBridge;
import com.tacz.guns.client.resource.ClientIndexManager;
import com.tacz.guns.network.NetworkHandler;
import com.tacz.guns.resource.CommonAssetsManager;
import com.tacz.guns.resource.GunPackLoader;
import com.tacz.guns.resource.network.CommonNetworkCache;
import com.tacz.guns.resource.network.DataType;

import io.netty.handler.codec.DecoderException;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;

/**
 * Sends the whole gun pack data cache to a client in one uncompressed message, for clients that
 * take no chunked parts (ServerMessageSyncGunPackPart). Both forms share the cache layout of
 * writeCache and readCache, and the client applies either through installCache.
 */
public record ServerMessageSyncGunPack(Map<DataType, Map<Identifier, String>> cache) implements CustomPacketPayload {
    public static final Type<ServerMessageSyncGunPack> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("tacz", "s2c_sync_gunpack"));

    /**
     * The strings are capped at 32767 characters, the limit the snapshot checks before it offers
     * this message.
     */
    public static final StreamCodec<FriendlyByteBuf, ServerMessageSyncGunPack> CODEC = StreamCodec.ofMember(
            (message, buf) -> writeCache(buf, message.cache, FriendlyByteBuf.MAX_STRING_LENGTH),
            buf -> new ServerMessageSyncGunPack(readCache(buf, FriendlyByteBuf.MAX_STRING_LENGTH)));

    /** The snapshot of the last data the server prepared; a reload makes a new cache map. */
    private static Map<DataType, Map<Identifier, String>> preparedCache;
    private static ServerMessageSyncGunPackPart.Snapshot prepared;

    @Override
    public Type<ServerMessageSyncGunPack> type() {
        return TYPE;
    }

    /**
     * Layout: outer map keyed by data type, inner map keyed by resource location, with string
     * values capped at maxLength each. readCache reads this same layout back.
     */
    public static void writeCache(FriendlyByteBuf buf, Map<DataType, Map<Identifier, String>> cache, int maxLength) {
        buf.writeMap(cache, FriendlyByteBuf::writeEnum, (typeBuf, entries) -> typeBuf.writeMap(
                entries,
                FriendlyByteBuf::writeIdentifier,
                (entryBuf, json) -> entryBuf.writeUtf(json, maxLength)));
    }

    public static Map<DataType, Map<Identifier, String>> readCache(FriendlyByteBuf buf, int maxLength) {
        int types = buf.readVarInt();
        // There can be no more data types than DataType constants. Repeats are caught below,
        // so each type appears at most once.
        if (types < 0 || types > DataType.values().length) {
            throw new DecoderException("Invalid gun pack sync data type count: " + types);
        }

        EnumMap<DataType, Map<Identifier, String>> cache = new EnumMap<>(DataType.class);
        for (int i = 0; i < types; i++) {
            DataType type = buf.readEnum(DataType.class);
            int entries = buf.readVarInt();
            // Assumes each entry takes at least two bytes, which bounds the count by the bytes
            // left. For example, 100 readable bytes allow at most 50 entries.
            if (entries < 0 || entries > buf.readableBytes() / 2) {
                throw new DecoderException("Invalid gun pack sync entry count: " + entries);
            }

            HashMap<Identifier, String> data = new HashMap<>();
            for (int j = 0; j < entries; j++) {
                Identifier id = buf.readIdentifier();
                // A repeated resource id fails the whole sync instead of silently overwriting
                // the earlier value.
                if (data.put(id, buf.readUtf(maxLength)) != null) {
                    throw new DecoderException("Duplicate gun pack sync resource: " + id);
                }
            }

            if (cache.put(type, data) != null) {
                throw new DecoderException("Duplicate gun pack sync data type: " + type);
            }
        }

        // Leftover bytes after the declared types mean the payload does not match the expected
        // layout.
        if (buf.isReadable()) {
            throw new DecoderException("Trailing gun pack sync data");
        }
        return cache;
    }

    /**
     * Sends this side's gun pack data to the player (Fabric fires this for a joining player and for
     * every player after a data reload), and, on joining, the names of the server's gun packs that
     * need conversion.
     */
    public static void syncToPlayer(ServerPlayer player, boolean joined) {
        snapshot().send(player);
        List<String> packs = GunPackLoader.INSTANCE.getPacksNeedingConversion(PackType.SERVER_DATA);
        if (joined && !packs.isEmpty()) {
            NetworkHandler.sendToClientPlayer(new ServerMessagePackWarnings(packs), player);
        }
    }

    private static synchronized ServerMessageSyncGunPackPart.Snapshot snapshot() {
        Map<DataType, Map<Identifier, String>> cache = CommonAssetsManager.get().getNetworkCache();
        if (prepared == null || preparedCache != cache) {
            prepared = ServerMessageSyncGunPackPart.prepare(cache);
            preparedCache = cache;
        }
        return prepared;
    }

    /** Whether the connection is still the client's current one and open. */
    @Environment(EnvType.CLIENT)
    public static boolean isCurrent(Connection connection) {
        ClientPacketListener listener = Minecraft.getInstance().getConnection();
        // 断开连接后可能仍有旧分包排队执行，不能让它们继续更新当前资源仓库。
        return listener != null && listener.getConnection() == connection && connection.isConnected();
    }

    @Environment(EnvType.CLIENT)
    public static void installCache(Map<DataType, Map<Identifier, String>> cache, Connection connection) {
        // 集成服务器和客户端复用同一个资源管理器，清除它会导致服务端状态丢失。
        if (!connection.isMemoryConnection()) {
            CommonAssetsManager.clearInstance();
        }
        // The cache is filled before the client index reloads, so the reload sees the new
        // data.
        CommonNetworkCache.INSTANCE.fromNetwork(cache);
        ClientIndexManager.reload();
        RecipeViewerReloadBridge.requestRefresh();
    }

    @Environment(EnvType.CLIENT)
    public void handle(Connection connection) {
        Minecraft.getInstance().execute(() -> {
            if (!isCurrent(connection)) {
                return;
            }
            try {
                installCache(this.cache, connection);
            } catch (RuntimeException exception) {
                GunMod.LOGGER.error("Failed to synchronize gun pack data", exception);
                connection.disconnect(Component.literal("Failed to synchronize gun pack data"));
            }
        });
    }
}
