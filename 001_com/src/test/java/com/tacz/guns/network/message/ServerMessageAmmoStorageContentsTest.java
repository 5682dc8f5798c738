/*
 * Encodes ammo storage content messages into a byte buffer and decodes them again. The tests check
 * that the container id, capacity, used count and each entry survive the round trip, and that
 * decoding rejects more than 27 entries and entries with a zero count.
 */
package com.tacz.guns.network.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.tacz.guns.inventory.AmmoStorageEntry;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

public class ServerMessageAmmoStorageContentsTest {
    /**
     * The static encoder writes into a fresh buffer whose reader index is still at the start, so
     * decode reads the whole message.
     */
    private static RegistryFriendlyByteBuf encoded(int containerId, int capacity, long used, List<AmmoStorageEntry> entries) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        ServerMessageAmmoStorageContents.encode(new ServerMessageAmmoStorageContents(containerId, capacity, used, entries), buf);
        return buf;
    }

    @Test
    void roundTripKeepsEveryEntry() {
        // The first count, 5,000,000,000, is above the int maximum of 2,147,483,647, so it checks
        // that counts travel as longs. Its sample stack holds 5 items.
        List<AmmoStorageEntry> entries = List.of(new AmmoStorageEntry(3, new ItemStack(Items.DIAMOND, 5), 5_000_000_000L, 12),
                new AmmoStorageEntry(7, new ItemStack(Items.GOLD_INGOT), 1, 0));
        ServerMessageAmmoStorageContents decoded = ServerMessageAmmoStorageContents.decode(encoded(4, 216, 9, entries));
        assertEquals(4, decoded.containerId());
        assertEquals(216, decoded.capacityStacks());
        assertEquals(9, decoded.usedStacks());
        assertEquals(5_000_000_000L, decoded.entries().get(0).count());
        // The sample comes back with a count of 1 even though it was encoded with 5; the amount is
        // carried only by the entry's count field.
        assertEquals(1, decoded.entries().get(0).sample().getCount());
        assertEquals(7, decoded.entries().get(1).id());
        assertEquals(Items.GOLD_INGOT, decoded.entries().get(1).sample().getItem());
    }

    @Test
    void decodeRefusesMoreThan27EntriesAndBadEntries() {
        List<AmmoStorageEntry> entries = new ArrayList<>();
        // Twenty-eight entries is one more than the decoder accepts.
        for (int i = 0; i < 28; i++) {
            entries.add(new AmmoStorageEntry(i, new ItemStack(Items.DIAMOND), 1, 0));
        }
        assertThrows(DecoderException.class, () -> ServerMessageAmmoStorageContents.decode(encoded(1, 216, 28, entries)));
        // Exactly 27 entries, the boundary, decode without error.
        assertEquals(27, ServerMessageAmmoStorageContents.decode(encoded(1, 216, 27, entries.subList(0, 27))).entries().size());
        // An entry whose count is 0 is rejected.
        assertThrows(DecoderException.class, () -> ServerMessageAmmoStorageContents.decode(encoded(1, 216, 1,
                List.of(new AmmoStorageEntry(0, new ItemStack(Items.DIAMOND), 0, 0)))));
    }
}
