/*
 * Checks AttachmentTagLayers.merge, which reads a tag's layers in order and returns their string
 * arrays joined as one JSON array. Each string appears once, in first-seen order. A layer that
 * fails to read or is not an array of strings is skipped whole.
 */
package com.tacz.guns.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.server.packs.resources.IoSupplier;

import org.junit.jupiter.api.Test;

class AttachmentTagLayersTest {
    private static IoSupplier<InputStream> layer(String json) {
        return () -> new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void unionsLayersInOrderAndDropsBadLayersWhole() throws IOException {
        IoSupplier<InputStream> failing = () -> {
            throw new IOException("gone");
        };
        // The number in the second layer drops its x too; the object layer and the failing layer
        // are skipped.
        List<IoSupplier<InputStream>> layers = List.of(layer("[\"a\",\"b\"]"), layer("[\"x\", 1]"), layer("{\"a\": 1}"),
                failing, layer("[\"b\",\"c\",\"a\"]"));
        try (InputStream merged = AttachmentTagLayers.merge("tacz:t", layers)) {
            // The last layer adds only c, since b and a are already present.
            assertEquals("[\"a\",\"b\",\"c\"]", new String(merged.readAllBytes(), StandardCharsets.UTF_8));
        }
        // When no layer can be used, the result is an empty array, not an error.
        try (InputStream empty = AttachmentTagLayers.merge("tacz:t", List.of(layer("nope")))) {
            assertEquals("[]", new String(empty.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
