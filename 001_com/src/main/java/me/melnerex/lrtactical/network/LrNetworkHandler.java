package me.melnerex.lrtactical.network;

import me.melnerex.lrtactical.network.message.ClientMessageMeleeSwing;
import me.melnerex.lrtactical.network.message.ServerMessageDeafen;
import me.melnerex.lrtactical.network.message.ServerMessageSyncLrData;
import me.melnerex.lrtactical.resource.CommonAssetsManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;

/** The companion's play payloads: the pack data sync and the deafening to the client, the melee swing to the server. */
public final class LrNetworkHandler {
    private LrNetworkHandler() {
    }

    public static void registerPayloads() {
        PayloadTypeRegistry.playS2C().register(ServerMessageSyncLrData.TYPE, ServerMessageSyncLrData.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(ServerMessageDeafen.TYPE, ServerMessageDeafen.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(ClientMessageMeleeSwing.TYPE, ClientMessageMeleeSwing.STREAM_CODEC);
    }

    public static void registerC2SPackets() {
        ServerPlayNetworking.registerGlobalReceiver(ClientMessageMeleeSwing.TYPE, ClientMessageMeleeSwing::handle);
    }

    @Environment(EnvType.CLIENT)
    public static void registerS2CPackets() {
        ClientPlayNetworking.registerGlobalReceiver(ServerMessageSyncLrData.TYPE, ServerMessageSyncLrData::handle);
        ClientPlayNetworking.registerGlobalReceiver(ServerMessageDeafen.TYPE, ServerMessageDeafen::handle);
    }

    /** Sends the server's pack data to the player: on joining, and again after each data pack reload. */
    public static void syncToPlayer(ServerPlayer player, boolean joined) {
        ServerPlayNetworking.send(player, new ServerMessageSyncLrData(CommonAssetsManager.get().getNetworkCache()));
    }
}
