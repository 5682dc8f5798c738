/*
 * Tells a client to play a gun's unload sound. The two identifiers are written and read in the
 * same order, and the handler plays the sound for the local player on the client thread.
 */
package com.tacz.guns.network.message;

import com.tacz.guns.client.sound.SoundPlayManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

public class ServerMessageGunUnload implements CustomPacketPayload {
    public static final Type<ServerMessageGunUnload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("tacz", "server_message_gun_unload"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ServerMessageGunUnload> STREAM_CODEC = StreamCodec.of((buf, message) -> encode(message, buf), buf -> decode(buf));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Both ids are passed unchanged to SoundPlayManager.playUnloadSound; the message does no
     * lookup of its own.
     */
    private final Identifier gunId;
    private final Identifier gunDisplayId;

    public ServerMessageGunUnload(Identifier gunId, Identifier gunDisplayId) {
        this.gunId = gunId;
        this.gunDisplayId = gunDisplayId;
    }

    public static void encode(ServerMessageGunUnload message, RegistryFriendlyByteBuf buf) {
        buf.writeIdentifier(message.gunId);
        buf.writeIdentifier(message.gunDisplayId);
    }

    public static ServerMessageGunUnload decode(RegistryFriendlyByteBuf buf) {
        return new ServerMessageGunUnload(buf.readIdentifier(), buf.readIdentifier());
    }

    @Environment(EnvType.CLIENT)
    public static void handle(ServerMessageGunUnload message, ClientPlayNetworking.Context context) {
        // Playing the sound uses client state, so it is queued on the client thread rather than
        // run in the networking callback.
        context.client().execute(() -> playSound(message));
    }

    @Environment(EnvType.CLIENT)
    private static void playSound(ServerMessageGunUnload message) {
        Player player = Minecraft.getInstance().player;
        // With no local player, for example before a world is joined, the packet is ignored.
        if (player != null) {
            SoundPlayManager.playUnloadSound(player, message.gunId, message.gunDisplayId);
        }
    }
}
