/*
 * Checks GunPackSync. compressAndSplit compresses a pack and cuts it into parts of at most
 * CHUNK_SIZE bytes. A Receiver takes the parts in order and gives back the original bytes on the
 * last part.
 */
package com.tacz.guns.resource.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

class GunPackSyncTest {
    @Test
    void splitsIntoChunksAndReassemblesInOrder() throws Exception {
        // Random bytes barely compress, so 700 KiB still needs three parts, and the first is full.
        byte[] pack = new byte[700 * 1024];
        new Random(7).nextBytes(pack);
        List<GunPackSync.Part> parts = GunPackSync.compressAndSplit(pack);
        assertEquals(3, parts.size());
        assertEquals(GunPackSync.CHUNK_SIZE, parts.get(0).data().length);

        GunPackSync.Receiver receiver = new GunPackSync.Receiver();
        // accept returns null until the transfer is complete.
        assertNull(receiver.accept(parts.get(0)));
        assertNull(receiver.accept(parts.get(1)));
        assertArrayEquals(pack, receiver.accept(parts.get(2)));
    }

    @Test
    void outOfOrderPartResetsAndEmptyPackIsRefused() throws Exception {
        byte[] pack = new byte[600 * 1024];
        new Random(3).nextBytes(pack);
        List<GunPackSync.Part> parts = GunPackSync.compressAndSplit(pack);
        GunPackSync.Receiver receiver = new GunPackSync.Receiver();
        receiver.accept(parts.get(0));
        // Skipping part 1 throws and clears the transfer in progress.
        assertThrows(IllegalArgumentException.class, () -> receiver.accept(parts.get(2)));
        // After the reset a part that does not start a transfer is refused too.
        assertThrows(IllegalArgumentException.class, () -> receiver.accept(parts.get(1)));
        // An empty pack is refused before anything is sent.
        assertThrows(IllegalArgumentException.class, () -> GunPackSync.compressAndSplit(new byte[0]));
    }
}
