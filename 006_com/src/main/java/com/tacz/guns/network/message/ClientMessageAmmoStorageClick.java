package com.tacz.guns.network.message;

import com.tacz.guns.inventory.AmmoStorageMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client-to-server click on one entry of an ammo storage screen. Field order here must match
 * encode and decode, which write and read the two ids and then the action in sequence.
 */
public record ClientMessageAmmoStorageClick(int containerId, int entryId, AmmoStorageMenu.Action action) {
    public static void encode(ClientMessageAmmoStorageClick message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.containerId);
        buffer.m_130130_(message.entryId);
        buffer.m_130068_(message.action);
    }

    public static ClientMessageAmmoStorageClick decode(FriendlyByteBuf buffer) {
        return new ClientMessageAmmoStorageClick(buffer.m_130242_(), buffer.m_130242_(), buffer.m_130066_(AmmoStorageMenu.Action.class));
    }

    public static void handle(ClientMessageAmmoStorageClick message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            AbstractContainerMenu menu = player.f_36096_;
            // The container id check drops clicks aimed at a screen the player has since closed or
            // replaced, so stale packets never act on a different open menu.
            if (menu instanceof AmmoStorageMenu ammoMenu && ammoMenu.f_38840_ == message.containerId) {
                ammoMenu.handleInteraction(player, message.entryId, message.action);
            }
        });
        context.setPacketHandled(true);
    }
}
