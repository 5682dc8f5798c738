/*
 * Empty client-to-server payload; when it arrives, the server makes the sender's gun operator draw
 * whatever the sender holds in its main hand.
 */
package com.tacz.guns.network.message;

import com.tacz.guns.api.entity.IGunOperator;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Client notice that the player took another item in hand: the server draws it.
 */
public record ClientMessagePlayerDrawGun() implements CustomPacketPayload {
    public static final Type<ClientMessagePlayerDrawGun> TYPE = new Type<>(Identifier.fromNamespaceAndPath("tacz", "client_message_player_draw_gun"));
    /**
     * A unit codec writes no bytes and decodes to this one shared instance, because the record has
     * no fields.
     */
    public static final StreamCodec<FriendlyByteBuf, ClientMessagePlayerDrawGun> STREAM_CODEC = StreamCodec.unit(new ClientMessagePlayerDrawGun());

    @Override
    public Type<ClientMessagePlayerDrawGun> type() {
        return TYPE;
    }

    public static void handle(ClientMessagePlayerDrawGun message, ServerPlayNetworking.Context context) {
        // The item comes from the server's view of the player's main hand, read inside the queued
        // task, and not from anything the client sent.
        context.server().execute(() -> IGunOperator.fromLivingEntity(context.player()).draw(context.player().getMainHandItem()));
    }
}
