/*
 * Carries a snapshot of one ammo storage container from the server to a client and applies it to
 * the menu the player has open. encode writes the container id, capacity, used stacks and each
 * entry in a fixed order, and decode reads them back in that same order while rejecting negative
 * or out-of-range values. On the client, handle moves the work onto the client thread, where
 * updateContents passes the data to the player's menu only if that menu is an ammo storage menu
 * with the same container id.
 */
package com.tacz.guns.network.message;

import com.tacz.guns.block.entity.AmmoStorageBlockEntity;
import com.tacz.guns.inventory.AmmoStorageEntry;
import com.tacz.guns.inventory.AmmoStorageMenu;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public record ServerMessageAmmoStorageContents(
        int containerId,
        int capacityStacks,
        long usedStacks,
        List<AmmoStorageEntry> entries
) implements CustomPacketPayload {
    public static final Type<ServerMessageAmmoStorageContents> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("tacz", "server_message_ammo_storage_contents")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, ServerMessageAmmoStorageContents> STREAM_CODEC =
            StreamCodec.of((buf, message) -> encode(message, buf), ServerMessageAmmoStorageContents::decode);

    /**
     * Copies the entries into an unmodifiable list, so later changes to the caller's list do not
     * reach the message; List.copyOf throws on a null list or a null element.
     */
    public ServerMessageAmmoStorageContents {
        entries = List.copyOf(entries);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The field order here must match decode exactly: three header values, the entry count, then
     * id, sample stack, count and remaining capacity for each entry.
     */
    public static void encode(ServerMessageAmmoStorageContents message, RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(message.containerId);
        buf.writeVarInt(message.capacityStacks);
        buf.writeVarLong(message.usedStacks);
        buf.writeVarInt(message.entries.size());
        for (AmmoStorageEntry entry : message.entries) {
            buf.writeVarInt(entry.id());
            ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, entry.sample());
            buf.writeVarLong(entry.count());
            buf.writeVarLong(entry.remainingCapacity());
        }
    }

    public static ServerMessageAmmoStorageContents decode(RegistryFriendlyByteBuf buf) {
        int containerId = buf.readVarInt();
        int capacityStacks = buf.readVarInt();
        long usedStacks = buf.readVarLong();
        int size = buf.readVarInt();
        // The size is checked before the list is allocated, so a corrupt or hostile count cannot
        // force a huge allocation; any count above MAX_AMMO_TYPES fails the whole packet.
        if (capacityStacks < 0 || usedStacks < 0 || size < 0 || size > AmmoStorageBlockEntity.MAX_AMMO_TYPES) {
            throw new DecoderException("Invalid ammo storage entry count: " + size);
        }
        List<AmmoStorageEntry> entries = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            int id = buf.readVarInt();
            ItemStack sample = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
            long count = buf.readVarLong();
            long remaining = buf.readVarLong();
            // An entry needs a non-negative id, a non-empty sample and a count of at least one; a
            // zero-count entry fails the whole packet instead of being skipped.
            if (id < 0 || sample.isEmpty() || count <= 0 || remaining < 0) {
                throw new DecoderException("Invalid ammo storage entry");
            }
            entries.add(new AmmoStorageEntry(id, sample, count, remaining));
        }
        return new ServerMessageAmmoStorageContents(containerId, capacityStacks, usedStacks, entries);
    }

    @Environment(EnvType.CLIENT)
    public static void handle(ServerMessageAmmoStorageContents message, ClientPlayNetworking.Context context) {
        // The networking callback does not run on the client thread, so the menu update is queued
        // there with execute.
        context.client().execute(() -> updateContents(message));
    }

    @Environment(EnvType.CLIENT)
    private static void updateContents(ServerMessageAmmoStorageContents message) {
        LocalPlayer player = Minecraft.getInstance().player;
        // The container id check drops a packet meant for a menu the player has since closed or
        // replaced.
        if (player != null && player.containerMenu instanceof AmmoStorageMenu menu
                && menu.containerId == message.containerId) {
            menu.setContents(message.capacityStacks, message.usedStacks, message.entries);
        }
    }
}
