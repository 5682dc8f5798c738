/*
 * Client-to-server payload that carries one flag, which the server hands to the sender's gun
 * operator as the new aim state.
 */
package com.tacz.guns.network.message;

import com.tacz.guns.api.entity.IGunOperator;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Client notice that the player started or stopped aiming.
 */
public record ClientMessagePlayerAim(boolean isAim) implements CustomPacketPayload {
    public static final Type<ClientMessagePlayerAim> TYPE = new Type<>(Identifier.fromNamespaceAndPath("tacz", "client_message_player_aim"));
    /**
     * The flag goes on the wire as a single boolean and is read back into a new record, so the
     * writer and reader lambdas must stay in step.
     */
    public static final StreamCodec<FriendlyByteBuf, ClientMessagePlayerAim> STREAM_CODEC = StreamCodec.ofMember(
            (message, buf) -> buf.writeBoolean(message.isAim), buf -> new ClientMessagePlayerAim(buf.readBoolean()));

    @Override
    public Type<ClientMessagePlayerAim> type() {
        return TYPE;
    }

    public static void handle(ClientMessagePlayerAim message, ServerPlayNetworking.Context context) {
        // The update is queued on the server's executor and applied to the player who sent the
        // packet, since the payload names no entity.
        context.server().execute(() -> IGunOperator.fromLivingEntity(context.player()).aim(message.isAim));
    }
}
