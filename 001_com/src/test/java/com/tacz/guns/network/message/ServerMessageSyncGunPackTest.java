/*
 * Checks how ServerMessageSyncGunPackPart.prepare chooses between a legacy message and the
 * extended channel for the server's gun pack data. It also checks that the cache codec round-trips
 * a map and rejects a kind count larger than the number of data kinds, a repeated kind, and bytes
 * left over after the cache.
 */
package com.tacz.guns.network.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tacz.guns.resource.network.DataType;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class ServerMessageSyncGunPackTest {
    @Test
    void snapshotPicksTheChannelTheDataNeeds() {
        Identifier gun = Identifier.parse("testpack:rifle");
        // Empty extended kinds are dropped and do not force the extended channel.
        var plain = ServerMessageSyncGunPackPart.prepare(Map.of(
                DataType.GUN_DATA, Map.of(gun, "{\"builtin_attachments\": {\"scope\": \"testpack:scope\"}}"),
                DataType.SLOT_ADAPTER_INDEX, Map.of()));
        assertFalse(plain.extended());
        // The empty kind is left out of the legacy cache.
        assertFalse(plain.legacy().cache().containsKey(DataType.SLOT_ADAPTER_INDEX));
        // An object-form builtin attachment needs the extended schema: no legacy message then.
        var extended = ServerMessageSyncGunPackPart.prepare(Map.of(
                DataType.GUN_DATA, Map.of(gun, "{\"builtin_attachments\": {\"scope\": {\"default\": \"testpack:scope\"}}}")));
        assertTrue(extended.extended());
        // When the extended channel is needed, no legacy message is built at all.
        assertNull(extended.legacy());
        // A string longer than the legacy limit leaves only the parts.
        var oversized = ServerMessageSyncGunPackPart.prepare(Map.of(DataType.GUN_INDEX, Map.of(gun, "x".repeat(40_000))));
        assertFalse(oversized.extended());
        assertNull(oversized.legacy());
    }

    @Test
    void cacheRoundTripsAndBadCountsAndTrailingBytesAreRejected() {
        Map<DataType, Map<Identifier, String>> cache = Map.of(DataType.GUN_INDEX, Map.of(Identifier.parse("a:b"), "{}"));
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // The same third argument, 100, is given to both writeCache and readCache.
        ServerMessageSyncGunPack.writeCache(buf, cache, 100);
        assertEquals(cache, ServerMessageSyncGunPack.readCache(buf, 100));
        // The read consumed exactly the bytes that were written.
        assertFalse(buf.isReadable());

        FriendlyByteBuf tooMany = new FriendlyByteBuf(Unpooled.buffer());
        // The count is one more than the number of data kinds, so the kinds cannot all be
        // distinct, and the read fails.
        tooMany.writeVarInt(DataType.values().length + 1);
        assertThrows(DecoderException.class, () -> ServerMessageSyncGunPack.readCache(tooMany, 100));

        FriendlyByteBuf twice = new FriendlyByteBuf(Unpooled.buffer());
        twice.writeVarInt(2);
        // Both entries use GUN_DATA with an empty map, so only the repeated kind can cause the
        // rejection.
        for (int i = 0; i < 2; i++) {
            twice.writeEnum(DataType.GUN_DATA);
            twice.writeVarInt(0);
        }
        assertThrows(DecoderException.class, () -> ServerMessageSyncGunPack.readCache(twice, 100));

        FriendlyByteBuf trailing = new FriendlyByteBuf(Unpooled.buffer());
        ServerMessageSyncGunPack.writeCache(trailing, cache, 100);
        // A valid cache followed by one extra varint is rejected, so readCache requires the buffer
        // to be used up.
        trailing.writeVarInt(0);
        assertThrows(DecoderException.class, () -> ServerMessageSyncGunPack.readCache(trailing, 100));
    }
}
