/*
 * Builds an immutable table of conversion rules, keyed by ID string and read from JSON. defaults()
 * parses the bundled resource, and load() also layers an optional file on top of those defaults.
 * Both go through merge(), which checks the schema header and passes every ID through
 * class_2960.method_60654 before it accepts an entry. After construction, the lookup methods only
 * read the final map.
 */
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

import net.minecraft.class_2960;

public final class PackConversionRules {
    private static final String RESOURCE = "/data/tacz/gunpack_conversion_rules.json";
    /**
     * Snapshot made by Map.copyOf, so it cannot change after construction, and its iteration order
     * is not the sorted order of the TreeMap it was copied from.
     */
    private final Map<String, Rule> itemTags;
    /**
     * Label of the JSON merged last: "bundled" for the resource, or the override path's string
     * form.
     */
    private final String source;

    private PackConversionRules(Map<String, Rule> itemTags, String source) {
        this.itemTags = Map.copyOf(itemTags);
        this.source = source;
    }

    /**
     * A missing resource or a read failure becomes an IllegalStateException, so callers get an
     * unchecked error instead of a checked one.
     */
    public static PackConversionRules defaults() {
        try (InputStream s = PackConversionRules.class.getResourceAsStream(RESOURCE)) {
            if (s == null) throw new IllegalStateException("Missing bundled conversion rules: " + RESOURCE);
            try (Reader r = new InputStreamReader(s, StandardCharsets.UTF_8)) {
                return merge(null, JsonParser.parseReader(r).getAsJsonObject(), "bundled");
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read bundled conversion rules", e);
        }
    }

    /**
     * The bundled defaults are always read first, so a missing bundled resource fails even when an
     * override exists. A nonexistent override path returns the defaults unchanged, with source
     * "bundled".
     */
    public static PackConversionRules load(Path override) throws IOException {
        PackConversionRules base = defaults();
        if (!Files.exists(override)) return base;
        try (Reader r = Files.newBufferedReader(override, StandardCharsets.UTF_8)) {
            return merge(base, JsonParser.parseReader(r).getAsJsonObject(), override.toString());
        }
    }

    public static PackConversionRules merge(PackConversionRules base, JsonObject json, String source) {
        // Accepts any JSON number equal to 1.0, so 1 and 1.0 pass, while 2 or the string "1" are
        // rejected.
        if (!json.has("schema_version") || !json.get("schema_version").isJsonPrimitive()
                || !json.getAsJsonPrimitive("schema_version").isNumber()
                || json.get("schema_version").getAsDouble() != 1.0) {
            throw new IllegalArgumentException("Conversion rules require schema_version: 1");
        }
        // Both version fields are optional, but each one must match exactly when present.
        if (json.has("source_minecraft") && !json.get("source_minecraft").getAsString().equals("1.20.1"))
            throw new IllegalArgumentException("Rules must target source_minecraft 1.20.1");
        if (json.has("target_minecraft") && !json.get("target_minecraft").getAsString().equals("1.21.1"))
            throw new IllegalArgumentException("Rules must target target_minecraft 1.21.1");
        Map<String, Rule> rules = new TreeMap<>();
        // Base entries are copied first, so entries in json with the same key replace them and
        // base keys that json does not mention survive.
        if (base != null) rules.putAll(base.itemTags);
        JsonObject entries = json.getAsJsonObject("item_tags");
        if (entries == null) throw new IllegalArgumentException("Conversion rules require item_tags");
        for (Map.Entry<String, JsonElement> entry : entries.entrySet()) {
            // Parsing each ID validates its syntax; the result is not needed
            class_2960.method_60654(entry.getKey());
            JsonObject value = entry.getValue().getAsJsonObject();
            String tag = string(value, "tag"), item = string(value, "item"), fallback = string(value, "fallback_item");
            List<String> allOf = new ArrayList<>();
            if (value.has("all_of")) for (JsonElement e : value.getAsJsonArray("all_of")) {
                if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString()) throw new IllegalArgumentException("all_of entries must be tag ID strings");
                allOf.add(e.getAsString());
            }
            // Counts which forms are present. For example, tag plus item gives 2, and an empty
            // all_of array on its own gives 0; both are rejected. fallback_item is optional and is
            // not counted.
            if ((tag != null ? 1 : 0) + (item != null ? 1 : 0) + (!allOf.isEmpty() ? 1 : 0) != 1)
                throw new IllegalArgumentException("Exactly one of tag/item/all_of is required: " + entry.getKey());
            if (tag != null) class_2960.method_60654(tag);
            if (item != null) class_2960.method_60654(item);
            if (fallback != null) class_2960.method_60654(fallback);
            for (String id : allOf) class_2960.method_60654(id);
            rules.put(entry.getKey(), new Rule(tag, item, List.copyOf(allOf), fallback));
        }
        return new PackConversionRules(rules, source);
    }

    /**
     * An absent key yields null. A present value that is not a string, including a JSON null, a
     * number or an object, throws.
     */
    private static String string(JsonObject o, String k) {
        if (!o.has(k)) return null;
        JsonElement e = o.get(k);
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString())
            throw new IllegalArgumentException(k + " must be an ID string");
        return e.getAsString();
    }

    public Rule get(String id) {
        return itemTags.get(id);
    }

    public int size() {
        return itemTags.size();
    }

    public String source() {
        return source;
    }

    public Set<String> keys() {
        // Backed by the immutable map, so callers cannot remove rules through this set.
        return itemTags.keySet();
    }

    /**
     * tag, item and fallbackItem are null when absent. allOf is an immutable list that is empty
     * unless all_of was the chosen form.
     */
    public record Rule(String tag, String item, List<String> allOf, String fallbackItem) {
    }

}
