/*
 * Client-to-server payload with the pitch and yaw the client aimed at; the server passes both
 * angles to the sender's gun operator as a shot request.
 */
package com.tacz.guns.network.message;

import com.tacz.guns.api.entity.IGunOperator;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Client request to fire the held gun, along the client's pitch and yaw when it fired.
 */
public record ClientMessagePlayerShoot(float pitch, float yaw) implements CustomPacketPayload {
    public static final Type<ClientMessagePlayerShoot> TYPE = new Type<>(Identifier.fromNamespaceAndPath("tacz", "client_message_player_shoot"));
    /**
     * The body is two floats, eight bytes in all, with pitch first.
     */
    public static final StreamCodec<FriendlyByteBuf, ClientMessagePlayerShoot> STREAM_CODEC = StreamCodec.ofMember(
            (message, buf) -> {
                // Order matters: the decoder's constructor arguments are evaluated left to right,
                // so the first readFloat fills pitch and the second fills yaw, and swapping these
                // two writes would swap the angles.
                buf.writeFloat(message.pitch);
                buf.writeFloat(message.yaw);
            }, buf -> new ClientMessagePlayerShoot(buf.readFloat(), buf.readFloat()));

    @Override
    public Type<ClientMessagePlayerShoot> type() {
        return TYPE;
    }

    public static void handle(ClientMessagePlayerShoot message, ServerPlayNetworking.Context context) {
        // The angles reach shoot exactly as the client sent them; the call runs on the server's
        // queue for the sending player.
        context.server().execute(() -> IGunOperator.fromLivingEntity(context.player()).shoot(message.pitch, message.yaw));
    }
}
