/*
 * Rewrites loot table and advancement JSON in place toward a newer schema. The table walk goes
 * through pools, entries and child entries, and passes each object's conditions and functions to
 * the condition and modifiers rewriters. Range objects with min and max but no type gain the type
 * minecraft:uniform. Alternative conditions are renamed to any_of at every nesting depth.
 * Advancements only have their player conditions rewritten, and only when those are given as an
 * array.
 */
package com.tacz.guns.resource.convert;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class TargetLootSchema {
    private TargetLootSchema() {
    }

    /**
     * The table's own conditions and functions are rewritten first, so a table without pools still
     * gets that pass. Each pool must carry an entries array.
     */
    static void table(JsonObject table) {
        container(table);
        if (!table.has("pools")) {
            return;
        }
        for (JsonElement poolElement : table.getAsJsonArray("pools")) {
            JsonObject pool = poolElement.getAsJsonObject();
            // Number values are left alone; only object values can gain a type.
            uniform(pool, "rolls");
            uniform(pool, "bonus_rolls");
            container(pool);
            for (JsonElement entryElement : pool.getAsJsonArray("entries")) {
                entry(entryElement.getAsJsonObject());
            }
        }
    }

    /**
     * Recursion into children rewrites nested entries at any depth.
     */
    private static void entry(JsonObject entry) {
        container(entry);
        if (entry.has("children")) {
            for (JsonElement child : entry.getAsJsonArray("children")) {
                entry(child.getAsJsonObject());
            }
        }
    }

    /**
     * Shared by tables, pools and entries.
     */
    private static void container(JsonObject object) {
        if (object.has("conditions")) {
            condition(object.get("conditions"));
        }
        if (object.has("functions")) {
            modifiers(object.getAsJsonArray("functions"));
        }
    }

    /**
     * Each modifier needs a function string. For example, set_count with count {min 1, max 3}
     * gains type minecraft:uniform, while unlisted functions only have their conditions rewritten.
     */
    static JsonElement modifiers(JsonArray modifiers) {
        for (JsonElement modifierElement : modifiers) {
            JsonObject modifier = modifierElement.getAsJsonObject();
            if (modifier.has("conditions")) {
                condition(modifier.get("conditions"));
            }
            switch (modifier.get("function").getAsString()) {
                case "minecraft:set_count" -> uniform(modifier, "count");
                case "minecraft:set_damage" -> uniform(modifier, "damage");
                case "minecraft:enchant_with_levels" -> uniform(modifier, "levels");
                default -> {
                }
            }
        }
        return modifiers;
    }

    /**
     * An existing type is never replaced, and objects lacking min or max are left as they are.
     */
    private static void uniform(JsonObject object, String field) {
        if (!object.has(field) || !object.get(field).isJsonObject()) {
            return;
        }
        JsonObject value = object.getAsJsonObject(field);
        if (!value.has("type") && value.has("min") && value.has("max")) {
            value.addProperty("type", "minecraft:uniform");
        }
    }

    /**
     * Arrays are rewritten element by element. Each object needs a condition string, and its term
     * or terms may be a single object or an array.
     */
    static JsonElement condition(JsonElement conditions) {
        if (conditions.isJsonArray()) {
            for (JsonElement condition : conditions.getAsJsonArray()) {
                condition(condition);
            }
        } else {
            JsonObject condition = conditions.getAsJsonObject();
            if ("minecraft:alternative".equals(condition.get("condition").getAsString())) {
                condition.addProperty("condition", "minecraft:any_of");
            }
            if (condition.has("term")) {
                condition(condition.get("term"));
            }
            if (condition.has("terms")) {
                condition(condition.get("terms"));
            }
        }
        return conditions;
    }

    /**
     * A criteria object is required, and criteria without conditions are skipped.
     */
    static void advancement(JsonObject advancement) {
        for (JsonElement criterionElement : advancement.getAsJsonObject("criteria").asMap().values()) {
            JsonObject criterion = criterionElement.getAsJsonObject();
            if (!criterion.has("conditions")) {
                continue;
            }
            JsonObject conditions = criterion.getAsJsonObject("conditions");
            if (conditions.has("player")) {
                if (!conditions.get("player").isJsonArray()) {
                    // A player predicate that is not an array is rejected rather than converted.
                    throw new IllegalArgumentException("Legacy entity player predicate requires review");
                }
                condition(conditions.get("player"));
            }
        }
    }
}
