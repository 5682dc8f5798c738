/*
 * Compresses a byte payload with GZIP, cuts the result into chunks of at most CHUNK_SIZE bytes and
 * rebuilds it on the other side. Each Part carries a random transfer id shared by the whole
 * transfer, its index and both total sizes, and it checks these when built. Receiver keeps one
 * transfer's buffer between calls: parts must arrive in index order from zero, and the last part
 * triggers decompression with an exact size check.
 */
package com.tacz.guns.resource.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class GunPackSync {
    /**
     * 256 KiB, or 262144 bytes, per part; only the final part may be shorter.
     */
    public static final int CHUNK_SIZE = 256 * 1024;
    /**
     * 64 MiB, applied to both the compressed and uncompressed totals.
     */
    public static final int MAX_SYNC_SIZE = 64 * 1024 * 1024;

    private GunPackSync() {
    }

    public static List<Part> compressAndSplit(byte[] uncompressed) throws IOException {
        checkSize(uncompressed.length);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(output)) {
            gzip.write(uncompressed);
        }
        byte[] compressed = output.toByteArray();
        checkSize(compressed.length);
        UUID transferId = UUID.randomUUID();
        List<Part> parts = new ArrayList<>();
        // A compressed length of 600000 gives parts of 262144, 262144 and 75712 bytes at indexes
        // 0, 1 and 2.
        for (int offset = 0, index = 0; offset < compressed.length; offset += CHUNK_SIZE, index++) {
            parts.add(new Part(transferId, index, compressed.length, uncompressed.length,
                    Arrays.copyOfRange(compressed, offset, Math.min(offset + CHUNK_SIZE, compressed.length))));
        }
        return List.copyOf(parts);
    }

    private static byte[] decompress(byte[] compressed, int uncompressedSize) throws IOException {
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(compressed))) {
            // Reading one byte beyond the expected size lets output that is too long fail the
            // check, as well as output that is too short.
            byte[] uncompressed = gzip.readNBytes(uncompressedSize + 1);
            if (uncompressed.length != uncompressedSize) {
                throw new IOException("Gun pack sync decompressed size does not match " + uncompressedSize);
            }
            return uncompressed;
        }
    }

    private static void checkSize(int size) {
        // Zero and negative sizes are rejected along with oversized ones.
        if (size <= 0 || size > MAX_SYNC_SIZE) {
            throw new IllegalArgumentException("Gun pack sync size must be between 1 and "
                    + MAX_SYNC_SIZE + " bytes: " + size);
        }
    }

    public record Part(UUID transferId, int index, int compressedSize, int uncompressedSize, byte[] data) {
        public Part {
            Objects.requireNonNull(transferId);
            Objects.requireNonNull(data);
            checkSize(compressedSize);
            checkSize(uncompressedSize);
            // Ceiling division: for 600000 bytes, (600000 + 262143) / 262144 = 3 parts.
            int partCount = (compressedSize + CHUNK_SIZE - 1) / CHUNK_SIZE;
            if (index < 0 || index >= partCount) {
                throw new IllegalArgumentException("Invalid gun pack sync part index: " + index);
            }
            // For index 2 of 600000 bytes this is 600000 − 524288 = 75712.
            int expectedSize = Math.min(CHUNK_SIZE, compressedSize - index * CHUNK_SIZE);
            if (data.length != expectedSize) {
                throw new IllegalArgumentException("Invalid gun pack sync part size: " + data.length);
            }
        }
    }

    public static final class Receiver {
        private UUID transferId;
        private byte[] compressed;
        private int uncompressedSize;
        private int nextIndex;

        public byte[] accept(Part part) throws IOException {
            // Index 0 always starts a fresh transfer and discards any partial one.
            if (part.index() == 0) {
                clear();
                transferId = part.transferId();
                compressed = new byte[part.compressedSize()];
                uncompressedSize = part.uncompressedSize();
            }
            // With no transfer started, transferId is null and equals fails, so a first part other
            // than index 0 is rejected; any failure clears state.
            if (!part.transferId().equals(transferId) || part.index() != nextIndex
                    || compressed.length != part.compressedSize() || uncompressedSize != part.uncompressedSize()) {
                clear();
                throw new IllegalArgumentException("Inconsistent or out-of-order gun pack sync part");
            }
            int offset = part.index() * CHUNK_SIZE;
            System.arraycopy(part.data(), 0, compressed, offset, part.data().length);
            nextIndex++;
            // Returns null until the written bytes reach the end of the buffer.
            if (offset + part.data().length < compressed.length) {
                return null;
            }
            // State is cleared before decompressing, so a decompression error still leaves the
            // receiver ready for a new transfer.
            byte[] complete = compressed;
            int completeSize = uncompressedSize;
            clear();
            return GunPackSync.decompress(complete, completeSize);
        }

        public void clear() {
            transferId = null;
            compressed = null;
            uncompressedSize = 0;
            nextIndex = 0;
        }
    }
}
