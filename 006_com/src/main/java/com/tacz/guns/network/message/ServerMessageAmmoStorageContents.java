/*
 * Carries the contents of an open ammo storage menu from the server to the client. The compact
 * constructor stores an unmodifiable copy of the entry list. encode writes the header and then
 * each entry, and decode reads them back in the same order, rejecting negative or out-of-range
 * values with a DecoderException. handle queues updateContents. That method applies the data only
 * when the local player's f_36096_ is an AmmoStorageMenu whose f_38840_ equals the message's
 * containerId.
 */
package com.tacz.guns.network.message;

import com.tacz.guns.inventory.AmmoStorageEntry;
import com.tacz.guns.inventory.AmmoStorageMenu;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;

public record ServerMessageAmmoStorageContents(int containerId, int capacityStacks, long usedStacks,
                                               List<AmmoStorageEntry> entries) {
    public ServerMessageAmmoStorageContents {
        // List.copyOf gives an unmodifiable copy and throws on a null list or null element. Later
        // changes to the caller's list do not reach the message.
        entries = List.copyOf(entries);
    }

    public static void encode(ServerMessageAmmoStorageContents message, FriendlyByteBuf buf) {
        buf.m_130130_(message.containerId);
        buf.m_130130_(message.capacityStacks);
        buf.m_130103_(message.usedStacks);
        // The size goes before the entries so decode knows how many entry records to read.
        buf.m_130130_(message.entries.size());
        for (AmmoStorageEntry entry : message.entries) {
            buf.m_130130_(entry.id());
            buf.m_130055_(entry.sample());
            buf.m_130103_(entry.count());
            buf.m_130103_(entry.remainingCapacity());
        }
    }

    public static ServerMessageAmmoStorageContents decode(FriendlyByteBuf buf) {
        // Each read uses the method paired with the matching write in encode. Reordering either
        // side shifts every later field.
        int containerId = buf.m_130242_();
        int capacityStacks = buf.m_130242_();
        long usedStacks = buf.m_130258_();
        int entryCount = buf.m_130242_();
        // The entry count may be 0 but never exceeds the fixed grid capacity.
        if (capacityStacks < 0 || usedStacks < 0 || entryCount < 0 || entryCount > 27) {
            throw new DecoderException("Invalid ammo storage entry count: " + entryCount);
        }
        List<AmmoStorageEntry> entries = new ArrayList<>(entryCount);
        for (int i = 0; i < entryCount; i++) {
            int id = buf.m_130242_();
            ItemStack sample = buf.m_130267_();
            long count = buf.m_130258_();
            long remainingCapacity = buf.m_130258_();
            // Every entry needs a non-negative id, a positive count and a non-negative remaining
            // capacity. Its sample must not report true from m_41619_, or the whole packet is
            // rejected.
            if (id < 0 || sample.m_41619_() || count <= 0 || remainingCapacity < 0) {
                throw new DecoderException("Invalid ammo storage entry");
            }
            entries.add(new AmmoStorageEntry(id, sample, count, remainingCapacity));
        }
        return new ServerMessageAmmoStorageContents(containerId, capacityStacks, usedStacks, entries);
    }

    public static void handle(ServerMessageAmmoStorageContents message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The update is queued as work instead of run inline, and the packet is marked handled
        // straight away.
        context.enqueueWork(() -> updateContents(message));
        context.setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static void updateContents(ServerMessageAmmoStorageContents message) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // The id check drops contents meant for another menu. For example, data for container 5
        // arriving after container 6 opened is ignored.
        if (player != null && player.f_36096_ instanceof AmmoStorageMenu menu &&
                menu.f_38840_ == message.containerId) {
            menu.setContents(message.capacityStacks, message.usedStacks, message.entries);
        }
    }
}
