package com.tacz.guns.resource.convert;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.resources.Identifier;

/** Versioned JSON rules for converting item tag IDs. */
public final class PackConversionRules {
    /**
     * Absolute classpath path, resolved against the class's own loader.
     */
    private static final String RESOURCE = "/data/tacz/gunpack_conversion_rules.json";
    private final Map<String, Rule> itemTags;
    private final String source;

    private PackConversionRules(Map<String, Rule> itemTags, String source) {
        // Map.copyOf freezes the rules and rejects null keys or values.
        this.itemTags = Map.copyOf(itemTags); this.source = source;
    }

    public static PackConversionRules defaults() {
        try (InputStream stream = PackConversionRules.class.getResourceAsStream(RESOURCE)) {
            // A null stream means the resource is absent; this and any read failure become
            // unchecked errors, so defaults never returns null.
            if (stream == null) throw new IllegalStateException("Missing bundled conversion rules: " + RESOURCE);
            try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                // A null base makes the bundled rules start from an empty map.
                return merge(null, JsonParser.parseReader(reader).getAsJsonObject(), "bundled");
            }
        } catch (IOException e) { throw new IllegalStateException("Cannot read bundled conversion rules", e); }
    }

    public static PackConversionRules load(Path override) throws IOException {
        PackConversionRules defaults = defaults();
        // A missing override file is not an error; the bundled rules come back unchanged.
        if (!Files.exists(override)) return defaults;
        try (Reader reader = Files.newBufferedReader(override, StandardCharsets.UTF_8)) {
            return merge(defaults, JsonParser.parseReader(reader).getAsJsonObject(), override.toString());
        }
    }

    public static PackConversionRules merge(PackConversionRules base, JsonObject json, String source) {
        // The value must be a JSON number equal to 1 when read as a double, so 1.0 passes while
        // the string "1" fails.
        if (!json.has("schema_version") || !json.get("schema_version").isJsonPrimitive()
                || !json.getAsJsonPrimitive("schema_version").isNumber()
                || json.get("schema_version").getAsDouble() != 1D) {
            throw new IllegalArgumentException("Conversion rules require schema_version: 1");
        }
        // Both version fields are optional but must match exactly when present.
        if (json.has("source_minecraft") && !json.get("source_minecraft").getAsString().equals("1.20.1")) {
            throw new IllegalArgumentException("Rules must target source_minecraft 1.20.1");
        }
        if (json.has("target_minecraft") && !json.get("target_minecraft").getAsString().equals("26.1.2")) {
            throw new IllegalArgumentException("Rules must target target_minecraft 26.1.2");
        }
        Map<String, Rule> rules = new TreeMap<>();
        // Base rules are copied first, so keys in this JSON overwrite them and other base keys
        // survive.
        if (base != null) rules.putAll(base.itemTags);
        JsonObject entries = json.getAsJsonObject("item_tags");
        // Required even in an override, so an override with no rules must still supply an empty
        // item_tags object.
        if (entries == null) throw new IllegalArgumentException("Conversion rules require item_tags");
        for (var entry : entries.entrySet()) {
            // Rejects keys that are not valid namespaced IDs.
            Identifier.parse(entry.getKey());
            // A rule value that is not an object throws here.
            JsonObject value = entry.getValue().getAsJsonObject();
            String tag = string(value, "tag"); String item = string(value, "item");
            String fallback = string(value, "fallback_item");
            List<String> allOf = new ArrayList<>();
            if (value.has("all_of")) for (JsonElement e : value.getAsJsonArray("all_of")) {
                if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString())
                    throw new IllegalArgumentException("all_of entries must be tag ID strings");
                allOf.add(e.getAsString());
            }
            // Counts target kinds present; a rule with both tag and item gives 2 and is rejected,
            // as is one with none, and an empty all_of array counts as absent.
            int targetKinds = (tag == null ? 0 : 1) + (item == null ? 0 : 1) + (allOf.isEmpty() ? 0 : 1);
            if (targetKinds != 1) throw new IllegalArgumentException("Exactly one of tag/item/all_of is required: " + entry.getKey());
            if (tag != null) Identifier.parse(tag); // Rejects invalid IDs in the rule targets.
            if (item != null) Identifier.parse(item);
            // fallback_item is optional and may accompany any target kind.
            if (fallback != null) Identifier.parse(fallback);
            for (String id : allOf) Identifier.parse(id);
            rules.put(entry.getKey(), new Rule(tag, item, List.copyOf(allOf), fallback));
        }
        return new PackConversionRules(rules, source);
    }

    private static String string(JsonObject json, String name) {
        // An absent field yields null, meaning unset; a present non-string, including JSON null,
        // throws.
        if (!json.has(name)) return null;
        JsonElement value = json.get(name);
        if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString())
            throw new IllegalArgumentException(name + " must be an ID string");
        return value.getAsString();
    }
    /**
     * Returns null when no rule exists for the tag ID.
     */
    public Rule get(String id) { return itemTags.get(id); }
    public int size() { return itemTags.size(); }
    public String source() { return source; }
    /**
     * A view of the unmodifiable map, so it cannot be changed through this set.
     */
    public Set<String> keys() { return itemTags.keySet(); }
    public record Rule(String tag, String item, List<String> allOf, String fallbackItem) {}
}
