/*
 * Empty client-to-server payload; when it arrives, the sending player's gun operator performs a
 * melee attack.
 */
package com.tacz.guns.network.message;

import com.tacz.guns.api.entity.IGunOperator;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Client request for a melee attack with the held gun.
 */
public record ClientMessagePlayerMelee() implements CustomPacketPayload {
    public static final Type<ClientMessagePlayerMelee> TYPE = new Type<>(Identifier.fromNamespaceAndPath("tacz", "client_message_player_melee"));
    /**
     * Unit codec: no bytes are written, and every decode yields the same instance.
     */
    public static final StreamCodec<FriendlyByteBuf, ClientMessagePlayerMelee> STREAM_CODEC = StreamCodec.unit(new ClientMessagePlayerMelee());

    @Override
    public Type<ClientMessagePlayerMelee> type() {
        return TYPE;
    }

    public static void handle(ClientMessagePlayerMelee message, ServerPlayNetworking.Context context) {
        // Queued onto the server executor and applied to context.player(), so the request itself
        // is the only thing the client supplies.
        context.server().execute(() -> IGunOperator.fromLivingEntity(context.player()).melee());
    }
}
