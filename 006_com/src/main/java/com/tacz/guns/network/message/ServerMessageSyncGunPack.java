package com.tacz.guns.network.message;

import com.tacz.guns.GunMod;
import com.tacz.guns.client.resource.ClientIndexManager;
import com.tacz.guns.resource.CommonAssetsManager;
import com.tacz.guns.resource.network.CommonNetworkCache;
import com.tacz.guns.resource.network.DataType;
import com.tacz.guns.resource.network.GunPackSync;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sends gun pack data to clients as one or more compressed parts, one part per message. The client
 * rebuilds the full payload before applying it.
 */
public class ServerMessageSyncGunPack {
    /**
     * Shared across messages because parts of one transfer arrive as separate packets. It is
     * cleared on failure and through clearPendingSync.
     */
    private static final GunPackSync.Receiver RECEIVER = new GunPackSync.Receiver();

    private final GunPackSync.Part part;

    public ServerMessageSyncGunPack(GunPackSync.Part part) {
        this.part = part;
    }

    public static List<ServerMessageSyncGunPack> createMessages(Map<DataType, Map<ResourceLocation, String>> cache) {
        // Starts at 256 bytes and may grow to 64 MiB (67,108,864 bytes). Writing past that limit
        // throws.
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer(256, 64 * 1024 * 1024));
        try {
            // Layout: outer map keyed by data type, inner map keyed by resource location, with
            // string values capped at 64 MiB each. readCache reads this same layout back.
            buf.m_236831_(cache, FriendlyByteBuf::m_130068_, (given0, given1) -> given0.m_236831_(
                    given1,
                    FriendlyByteBuf::m_130085_,
                    (given2, given3) -> given2.m_130072_(given3, 64 * 1024 * 1024)));
            byte[] uncompressed = new byte[buf.readableBytes()];
            buf.readBytes(uncompressed);
            List<GunPackSync.Part> parts = GunPackSync.compressAndSplit(uncompressed);
            GunMod.LOGGER.info("Prepared gun pack sync: {} bytes -> {} compressed bytes, {} part(s)",
                    uncompressed.length, parts.get(0).compressedSize(), parts.size());
            return parts.stream().map(ServerMessageSyncGunPack::new).toList();
        } catch (IOException exception) {
            throw new UncheckedIOException("Failed to prepare gun pack sync", exception);
        } finally {
            // Released in finally, so the buffer is freed whether serialisation succeeds or
            // throws.
            buf.release();
        }
    }

    /**
     * Field order must match the constructor argument order in decode.
     */
    public static void encode(ServerMessageSyncGunPack message, FriendlyByteBuf buf) {
        GunPackSync.Part part = message.part;
        buf.m_130077_(part.transferId());
        buf.m_130130_(part.index());
        buf.m_130130_(part.compressedSize());
        buf.m_130130_(part.uncompressedSize());
        buf.m_130087_(part.data());
    }

    public static ServerMessageSyncGunPack decode(FriendlyByteBuf buf) {
        return new ServerMessageSyncGunPack(new GunPackSync.Part(
                buf.m_130259_(),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130101_(262144)
        ));
    }

    public static void handle(ServerMessageSyncGunPack message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        if (context.getDirection().getReceptionSide().isClient()) {
            // Captured on the network thread so doSync can check that the part still belongs to
            // the live connection.
            Connection connection = context.getNetworkManager();
            context.enqueueWork(() -> doSync(message, connection));
        }
        context.setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    public static void clearPendingSync() {
        RECEIVER.clear();
    }

    @OnlyIn(Dist.CLIENT)
    private static void doSync(ServerMessageSyncGunPack message, Connection connection) {
        ClientPacketListener listener = Minecraft.m_91087_().m_91403_();
        // 断开连接后可能仍有旧分包排队执行，不能让它们继续更新当前资源仓库。
        if (listener == null || listener.m_104910_() != connection || !connection.m_129536_()) {
            return;
        }

        try {
            // Returns null until every part of the transfer has arrived. Only then does it return
            // the full uncompressed payload.
            byte[] uncompressed = RECEIVER.accept(message.part);
            if (uncompressed == null) {
                return;
            }
            Map<DataType, Map<ResourceLocation, String>> cache = readCache(uncompressed);

            // 集成服务器和客户端复用同一个资源管理器，清除它会导致服务端状态丢失。
            if (!connection.m_129531_()) {
                CommonAssetsManager.clearInstance();
            }
            // The cache is filled before the client index reloads, so the reload sees the new
            // data.
            CommonNetworkCache.INSTANCE.fromNetwork(cache);
            ClientIndexManager.reload();
        } catch (IOException | RuntimeException exception) {
            RECEIVER.clear();
            GunMod.LOGGER.error("Failed to synchronize gun pack data", exception);
            connection.m_129507_(Component.m_237113_("Failed to synchronize gun pack data"));
        }
    }

    private static Map<DataType, Map<ResourceLocation, String>> readCache(byte[] uncompressed) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.wrappedBuffer(uncompressed));
        try {
            int types = buf.m_130242_();
            // There can be no more data types than DataType constants. Repeats are caught below,
            // so each type appears at most once.
            if (types < 0 || types > DataType.values().length) {
                throw new DecoderException("Invalid gun pack sync data type count: " + types);
            }

            EnumMap<DataType, Map<ResourceLocation, String>> cache = new EnumMap<>(DataType.class);
            for (int i = 0; i < types; i++) {
                DataType type = buf.m_130066_(DataType.class);
                int entries = buf.m_130242_();
                // Assumes each entry takes at least two bytes, which bounds the count by the bytes
                // left. For example, 100 readable bytes allow at most 50 entries.
                if (entries < 0 || entries > buf.readableBytes() / 2) {
                    throw new DecoderException("Invalid gun pack sync entry count: " + entries);
                }

                HashMap<ResourceLocation, String> data = new HashMap<>();
                for (int j = 0; j < entries; j++) {
                    ResourceLocation id = buf.m_130281_();
                    // A repeated resource id fails the whole sync instead of silently overwriting
                    // the earlier value.
                    if (data.put(id, buf.m_130136_(64 * 1024 * 1024)) != null) {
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
        } finally {
            buf.release();
        }
    }
}
