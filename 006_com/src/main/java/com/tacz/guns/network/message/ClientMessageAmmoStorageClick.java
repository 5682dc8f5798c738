/*
 * Carries a click on one entry of the ammo storage screen from the client to the server and
 * applies it there. The codec writes container id, entry id and action in that order, and decode
 * reads them back in the same order. On the server thread, handle passes the click to the player's
 * open AmmoStorageMenu only when that menu matches the one the client clicked.
 */
package com.tacz.guns.network.message;

import com.tacz.guns.inventory.AmmoStorageMenu;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

public record ClientMessageAmmoStorageClick(int containerId, int entryId, AmmoStorageMenu.Action action) implements CustomPacketPayload {
    public static final Type<ClientMessageAmmoStorageClick> TYPE = new Type<>(Identifier.fromNamespaceAndPath("tacz", "client_message_ammo_storage_click"));
    public static final StreamCodec<FriendlyByteBuf, ClientMessageAmmoStorageClick> STREAM_CODEC =
            StreamCodec.of((buffer, message) -> encode(message, buffer), ClientMessageAmmoStorageClick::decode);

    @Override
    public Type<ClientMessageAmmoStorageClick> type() {
        return TYPE;
    }

    public static void encode(ClientMessageAmmoStorageClick message, FriendlyByteBuf buffer) {
        buffer.writeVarInt(message.containerId);
        buffer.writeVarInt(message.entryId);
        // writeEnum stores the action by its ordinal, so client and server must list the Action
        // constants in the same order.
        buffer.writeEnum(message.action);
    }

    public static ClientMessageAmmoStorageClick decode(FriendlyByteBuf buffer) {
        return new ClientMessageAmmoStorageClick(buffer.readVarInt(), buffer.readVarInt(), buffer.readEnum(AmmoStorageMenu.Action.class));
    }

    public static void handle(ClientMessageAmmoStorageClick message, ServerPlayNetworking.Context context) {
        context.server().execute(() -> {
            ServerPlayer player = context.player();
            if (player == null) {
                return;
            }
            AbstractContainerMenu menu = player.containerMenu;
            // The container id check drops clicks sent for a menu the player has since closed or
            // replaced, so a stale packet cannot act on a different screen.
            if (menu instanceof AmmoStorageMenu ammoMenu && ammoMenu.containerId == message.containerId) {
                ammoMenu.handleInteraction(player, message.entryId, message.action);
            }
        });
    }
}
