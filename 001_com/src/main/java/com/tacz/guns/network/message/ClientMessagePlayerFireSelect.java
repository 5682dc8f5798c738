/*
 * Empty client-to-server payload that asks the server to run fireSelect on the sending player's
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
 * Client request to switch the held gun to its next fire mode.
 */
public record ClientMessagePlayerFireSelect() implements CustomPacketPayload {
    public static final Type<ClientMessagePlayerFireSelect> TYPE = new Type<>(Identifier.fromNamespaceAndPath("tacz", "client_message_player_fire_select"));
    /**
     * The encoder writes nothing and the decoder builds a new empty record, so the payload body is
     * empty, as with a unit codec.
     */
    public static final StreamCodec<FriendlyByteBuf, ClientMessagePlayerFireSelect> STREAM_CODEC = StreamCodec.ofMember(
            (message, buf) -> {
            }, buf -> new ClientMessagePlayerFireSelect());

    @Override
    public Type<ClientMessagePlayerFireSelect> type() {
        return TYPE;
    }

    public static void handle(ClientMessagePlayerFireSelect message, ServerPlayNetworking.Context context) {
        // Runs on the server's task queue against the sender only; the packet carries no mode, so
        // the operator picks the next mode itself.
        context.server().execute(() -> IGunOperator.fromLivingEntity(context.player()).fireSelect());
    }
}
