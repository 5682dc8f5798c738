package com.tacz.guns.network.message;

import com.tacz.guns.client.gui.GunRefitScreen;
import com.tacz.guns.resource.modifier.AttachmentPropertyManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server-to-client notice that a refit request changed the held gun: the local player's attachment
 * cache is worked out again, and an open refit screen rebuilds its options from the updated stack.
 */
public record ServerMessageRefreshRefitScreen() implements CustomPacketPayload {
    public static final Type<ServerMessageRefreshRefitScreen> TYPE = new Type<>(Identifier.fromNamespaceAndPath("tacz", "server_message_refresh_refit_screen"));
    public static final StreamCodec<FriendlyByteBuf, ServerMessageRefreshRefitScreen> STREAM_CODEC = StreamCodec.unit(new ServerMessageRefreshRefitScreen());

    @Override
    public Type<ServerMessageRefreshRefitScreen> type() {
        return TYPE;
    }

    @Environment(EnvType.CLIENT)
    public static void handle(ServerMessageRefreshRefitScreen message, ClientPlayNetworking.Context context) {
        context.client().execute(() -> {
            AttachmentPropertyManager.postChangeEvent(context.player(), context.player().getMainHandItem());
            if (Minecraft.getInstance().screen instanceof GunRefitScreen screen) {
                screen.refresh();
            }
        });
    }
}
