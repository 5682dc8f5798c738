/*
 * Builds validation copies of converted pack JSON in which item IDs missing from the item registry
 * are replaced by a registered item and recorded in the plan, so codec parsing then reports only
 * other problems. prepare walks any JSON and picks out item-bearing fields by shape; recipeCopy
 * and ingredientCopy cover recipe ingredient slots; all three reach validationItem for each item
 * string. Each builds new elements or deep copies, so the caller's JSON is not modified.
 */
package com.tacz.guns.resource.convert;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.crafting.Ingredient;

/** Registry validation for converted pack data. */
public final class ConversionValidation {
    private ConversionValidation() {}

    /** Validates a prepared copy of the JSON against the codec; the JSON itself is left unchanged. */
    public static <T> void validate(com.mojang.serialization.Codec<T> codec,
            com.mojang.serialization.DynamicOps<JsonElement> ops, JsonElement json,
            PackConversionPlan report, String path) {
        // getOrThrow turns the codec's error message into an IllegalArgumentException.
        codec.parse(ops, prepare(json, report, path))
                .getOrThrow(IllegalArgumentException::new);
    }

    /** Returns a copy safe for Minecraft's strict validator, reporting item
     * IDs that are missing from the item registry. */
    public static JsonElement prepare(JsonElement json, PackConversionPlan report, String path) {
        // Array elements are prepared one by one with an indexed path, such as "$.pools[0]".
        if (json.isJsonArray()) {
            JsonArray array = new JsonArray();
            for (int i = 0; i < json.getAsJsonArray().size(); i++)
                array.add(prepare(json.getAsJsonArray().get(i), report, path + "[" + i + "]"));
            return array;
        }
        if (!json.isJsonObject()) return json.deepCopy();
        JsonObject object = json.getAsJsonObject();
        JsonObject result = new JsonObject();
        // An item stack is an object with "id" and no "type" that also has "count" or
        // "components", or whose keys are all among those three: {"id":"x"} counts,
        // {"id":"x","tag":{}} does not.
        boolean stack = object.has("id") && !object.has("type") &&
                (object.has("count") || object.has("components") ||
                        java.util.Set.of("id", "count", "components").containsAll(object.keySet()));
        // Marks a loot entry of type "minecraft:item", whose "name" field holds the item ID.
        boolean directLoot = object.has("type") && object.get("type").isJsonPrimitive() &&
                object.get("type").getAsString().equals("minecraft:item");
        for (var entry : object.entrySet()) {
            String key = entry.getKey();
            JsonElement value = entry.getValue();
            String next = path + "." + key;
            // String values under "item" or "items", a stack's "id" and a direct loot entry's
            // "name" go through the registry check.
            if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString() &&
                    (key.equals("item") || key.equals("items") ||
                            stack && key.equals("id") || directLoot && key.equals("name"))) {
                result.addProperty(key, validationItem(value.getAsString(), report, next));
            } else if (key.equals("items") && value.isJsonArray()) {
                JsonArray array = new JsonArray();
                for (int i = 0; i < value.getAsJsonArray().size(); i++) {
                    JsonElement item = value.getAsJsonArray().get(i);
                    array.add(item.isJsonPrimitive() && item.getAsJsonPrimitive().isString() ?
                            new JsonPrimitive(validationItem(item.getAsString(), report, next + "[" + i + "]")) :
                            prepare(item, report, next + "[" + i + "]"));
                }
                result.add(key, array);
            } else if (key.equals("minecraft:custom_data") || key.equals("nbt")) {
                // Custom data and NBT payloads are copied unchanged.
                result.add(key, value.deepCopy());
            } else {
                result.add(key, prepare(value, report, next));
            }
        }
        return result;
    }

    /** Copies a recipe with its ingredient references prepared for validation. */
    static JsonObject recipeCopy(JsonObject recipe, PackConversionPlan report) {
        // The whole recipe is deep copied first; only ingredient slots in the copy are then
        // replaced.
        JsonObject result = recipe.deepCopy();
        // Each pattern key, such as "A", holds one ingredient and is reported under "$.key.A".
        if (result.has("key")) result.getAsJsonObject("key").asMap()
                .replaceAll((key, value) -> ingredientCopy(value, report, "$.key." + key));
        if (result.has("ingredients")) {
            JsonArray array = result.getAsJsonArray("ingredients");
            for (int i = 0; i < array.size(); i++)
                array.set(i, ingredientCopy(array.get(i), report, "$.ingredients[" + i + "]"));
        }
        // Single-ingredient slots, as used by cooking, stonecutting and smithing recipes.
        for (String key : java.util.List.of("ingredient", "base", "addition", "template"))
            if (result.has(key)) result.add(key, ingredientCopy(result.get(key), report, "$." + key));
        return result;
    }

    /** Validates an ingredient against the vanilla ingredient codec. */
    static void validateIngredient(com.mojang.serialization.DynamicOps<JsonElement> ops,
            JsonElement ingredient, PackConversionPlan report, String path) {
        Ingredient.CODEC.parse(ops, ingredientCopy(ingredient, report, path))
                .getOrThrow(IllegalArgumentException::new);
    }

    private static JsonElement ingredientCopy(JsonElement json, PackConversionPlan report, String path) {
        // A primitive is read as text and treated as an item ID or tag.
        if (json.isJsonPrimitive())
            return new JsonPrimitive(validationItem(json.getAsString(), report, path));
        if (json.isJsonArray()) {
            JsonArray array = new JsonArray();
            // array.size() before each add equals the current element's index, giving "[0]", "[1]"
            // and so on.
            for (var element : json.getAsJsonArray()) array.add(ingredientCopy(element, report, path + "[" + array.size() + "]"));
            return array;
        }
        JsonObject object = json.getAsJsonObject().deepCopy();
        // Only these nested keys are rewritten; the rest of the object stays as deep copied.
        for (String key : java.util.List.of("ingredients", "base", "subtracted", "items"))
            if (object.has(key)) object.add(key, ingredientCopy(object.get(key), report, path + "." + key));
        return object;
    }

    private static String validationItem(String value, PackConversionPlan report, String path) {
        // A tag, marked by "#", is only syntax-checked and kept unchanged; it is never reported,
        // since tags are not looked up here.
        if (value.startsWith("#")) { Identifier.parse(value.substring(1)); return value; }
        // An ID without a namespace, such as "stone", parses into the "minecraft" namespace.
        Identifier id = Identifier.parse(value);
        if (BuiltInRegistries.ITEM.containsKey(id)) return value;
        // With a null report the ID is still replaced but not recorded.
        if (report != null) report.deferItem(value, path);
        // Replaces the ID with a registered item so the codec does not fail on the ID itself.
        return "minecraft:stone";
    }
}
