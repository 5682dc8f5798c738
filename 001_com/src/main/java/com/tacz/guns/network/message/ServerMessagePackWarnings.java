/*
 * Sends a list of pack names to the client, which hands them to PackCompatibilityNotice on the
 * client thread. The compact constructor and the decoder both cap the list at 256 names and each
 * name at 256 characters.
 */
package com.tacz.guns.network.message;

import com.tacz.guns.client.event.PackCompatibilityNotice;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ServerMessagePackWarnings(List<String> packs) implements CustomPacketPayload {
    public static final Type<ServerMessagePackWarnings> TYPE = new Type<>(Identifier.parse("tacz:pack_warnings"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ServerMessagePackWarnings> CODEC = StreamCodec.of((buf, packet) -> {
        buf.writeVarInt(packet.packs.size());
        // A name longer than 256 characters would make writeUtf throw, but the compact constructor
        // truncates every name first.
        for (String name : packet.packs) buf.writeUtf(name, 256);
    }, buf -> {
        int size = buf.readVarInt();
        // The size is checked before any name is read, so an oversized or negative count fails at
        // once.
        if (size < 0 || size > 256) throw new IllegalArgumentException("Invalid warning list size");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < size; i++) names.add(buf.readUtf(256));
        return new ServerMessagePackWarnings(names);
    });

    public ServerMessagePackWarnings {
        // For example, 300 names keep only the first 256, and a 300-character name keeps its first
        // 256 characters.
        packs = List.copyOf(packs.stream().limit(256).map(s -> s.substring(0, Math.min(s.length(), 256))).toList());
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    @Environment(EnvType.CLIENT)
    public static void handle(ServerMessagePackWarnings packet, ClientPlayNetworking.Context context) {
        context.client().execute(() -> PackCompatibilityNotice.accept(packet.packs));
    }
}
