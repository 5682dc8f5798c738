/*
 * Merges several JSON-array layers of attachment tag entries into one array, in layer order,
 * keeping each string once at its first position. Example: ["a","b"] then ["b","c"] yields
 * ["a","b","c"]; with no usable layers the result is [].
 */
package com.tacz.guns.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.tacz.guns.GunMod;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.packs.resources.IoSupplier;

public final class AttachmentTagLayers {
    private AttachmentTagLayers() {
    }

    public static InputStream merge(String id, List<IoSupplier<InputStream>> layers) {
        Set<String> values = new LinkedHashSet<>();
        for (IoSupplier<InputStream> layer : layers) {
            try (InputStream input = layer.get();
                 InputStreamReader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
                JsonArray array = JsonParser.parseReader(reader).getAsJsonArray();
                // Entries are gathered separately and added only after the whole array passes, so
                // a layer with even one non-string entry contributes nothing.
                List<String> valid = new ArrayList<>();
                for (JsonElement value : array) {
                    if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
                        valid.add(value.getAsString());
                    } else {
                        throw new JsonParseException("Attachment tag entries must be strings");
                    }
                }
                values.addAll(valid);
            } catch (IOException | RuntimeException ex) {
                GunMod.LOGGER.warn("Ignoring invalid attachment tag layer {}: {}", id, ex.toString());
            }
        }
        JsonArray result = new JsonArray();
        values.forEach(result::add);
        // The merged array is handed back as a fresh UTF-8 stream.
        return new ByteArrayInputStream(result.toString().getBytes(StandardCharsets.UTF_8));
    }
}
