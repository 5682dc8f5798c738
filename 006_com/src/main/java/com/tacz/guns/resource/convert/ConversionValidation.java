/*
 * Checks converted JSON against a Codec after rewriting item references, so that ids the check
 * does not accept cannot make the parse fail. validate runs prepare on the input and then parses
 * the result with the given ops, throwing IllegalArgumentException on any codec error. prepare
 * builds a separate copy, walking arrays and objects recursively and extending a path string such
 * as "$.items[2]" so that each replaced item can be reported at its location.
 */
package com.tacz.guns.resource.convert;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;

import java.util.Map;
import java.util.Set;

import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class ConversionValidation {
    private ConversionValidation() {
    }

    public static <T> void validate(Codec<T> codec, DynamicOps<JsonElement> ops, JsonElement json, PackConversionPlan report, String path) {
        codec.parse(ops, prepare(json, report, path)).getOrThrow(IllegalArgumentException::new);
    }

    public static JsonElement prepare(JsonElement json, PackConversionPlan report, String path) {
        if (json.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (int i = 0; i < json.getAsJsonArray().size(); i++)
                copy.add(prepare(json.getAsJsonArray().get(i), report, path + "[" + i + "]"));
            return copy;
        }
        if (!json.isJsonObject())
            return json.deepCopy();

        JsonObject input = json.getAsJsonObject();
        JsonObject copy = new JsonObject();
        // An object counts as a stack when it has id but no type, plus either count or components,
        // or only keys among id, count and components; for example {"id":"a:b"} qualifies, while
        // {"id":"a:b","tag":1} does not.
        boolean stack = input.has("id") && !input.has("type")
                && (input.has("count") || input.has("components") || Set.of("id", "count", "components").containsAll(input.keySet()));
        // Entries whose type is "minecraft:item" hold their item reference under name, so that key
        // is rewritten too.
        boolean lootItem = input.has("type") && input.get("type").isJsonPrimitive()
                && input.get("type").getAsString().equals("minecraft:item");
        for (Map.Entry<String, JsonElement> entry : input.entrySet()) {
            String key = entry.getKey();
            JsonElement value = entry.getValue();
            String childPath = path + "." + key;
            // String values under item or items are always treated as item references; id and name
            // are treated that way only when the object was classified above.
            if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()
                    && (key.equals("item") || key.equals("items")
                    || stack && key.equals("id") || lootItem && key.equals("name"))) {
                copy.addProperty(key, validationItem(value.getAsString(), report, childPath));
            } else if (key.equals("items") && value.isJsonArray()) {
                JsonArray items = new JsonArray();
                for (int i = 0; i < value.getAsJsonArray().size(); i++) {
                    JsonElement item = value.getAsJsonArray().get(i);
                    items.add(item.isJsonPrimitive() && item.getAsJsonPrimitive().isString()
                            ? new JsonPrimitive(validationItem(item.getAsString(), report, childPath + "[" + i + "]"))
                            : prepare(item, report, childPath + "[" + i + "]"));
                }
                copy.add(key, items);
            } else if (key.equals("minecraft:custom_data") || key.equals("nbt")) {
                copy.add(key, value.deepCopy());
            } else {
                copy.add(key, prepare(value, report, childPath));
            }
        }
        return copy;
    }

    // Items not yet registered are reported and replaced by a placeholder so the codec can still be checked
    private static String validationItem(String value, PackConversionPlan report, String path) {
        // Strings starting with "#" have the rest run through method_60654 and are returned
        // unchanged, with no method_10250 check.
        if (value.startsWith("#")) {
            class_2960.method_60654(value.substring(1));
            return value;
        }
        class_2960 id = class_2960.method_60654(value);
        if (class_7923.field_41178.method_10250(id))
            return value;
        // report is null when called through the upgrade overloads that take no report; the
        // replacement then happens without being recorded.
        if (report != null)
            report.deferItem(value, path);
        return "minecraft:stone";
    }

}
