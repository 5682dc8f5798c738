/*
 * Empty client-to-server payload; when it arrives, the server calls reload on the sending player's
 * gun operator.
 */
package com.tacz.guns.network.message;

import com.tacz.guns.api.entity.IGunOperator;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Client request to reload the held gun.
 */
public record ClientMessagePlayerReloadGun() implements CustomPacketPayload {
    public static final Type<ClientMessagePlayerReloadGun> TYPE = new Type<>(Identifier.fromNamespaceAndPath("tacz", "client_message_player_reload_gun"));
    /**
     * The encoder writes nothing and the decoder returns a fresh empty record, which gives a
     * zero-byte body like a unit codec.
     */
    public static final StreamCodec<FriendlyByteBuf, ClientMessagePlayerReloadGun> STREAM_CODEC = StreamCodec.ofMember(
            (message, buf) -> {
            }, buf -> new ClientMessagePlayerReloadGun());

    @Override
    public Type<ClientMessagePlayerReloadGun> type() {
        return TYPE;
    }

    public static void handle(ClientMessagePlayerReloadGun message, ServerPlayNetworking.Context context) {
        // Scheduled on the server's executor; the packet names no gun or ammo, so the reload works
        // from the sender's server-side state.
        context.server().execute(() -> IGunOperator.fromLivingEntity(context.player()).reload());
    }
}
