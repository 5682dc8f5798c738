// Stand-in for Minecraft's LootItemCondition: a loot or advancement condition, read by its "condition"
// type (or a list of conditions that must all hold). Only the type and the nested conditions of
// inverted, any_of and all_of are checked; the other fields of a condition are not read.
package net.minecraft.world.level.storage.loot.predicates;

import java.util.Set;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

public interface LootItemCondition {
    Codec<LootItemCondition> DIRECT_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(LootItemCondition condition, DynamicOps<T> ops) {
            return DataResult.error(() -> "Conditions are only read here");
        }

        @Override
        public <T> DataResult<LootItemCondition> decode(DynamicOps<T> ops, T input) {
            if (ops.getStream(input).isSuccess()) {
                return listOf().decode(ops, input).map(terms -> new Read("minecraft:all_of"));
            }
            return ops.getMap(input).flatMap(map -> {
                String type = map.containsKey("condition") ? ops.getStringValue(map.get("condition")).result().orElse("") : "";
                String id = type.contains(":") ? type : "minecraft:" + type;
                if (!types().contains(id)) {
                    return DataResult.error(() -> "Unknown loot condition type: " + type);
                }
                String nested = id.equals("minecraft:inverted") ? "term" : Set.of("minecraft:any_of", "minecraft:all_of").contains(id) ? "terms" : null;
                if (nested == null) {
                    return DataResult.success(new Read(id));
                }
                if (!map.containsKey(nested)) {
                    return DataResult.error(() -> "Missing " + nested + " in " + id);
                }
                return (nested.equals("term") ? decode(ops, map.get(nested)) : listOf().decode(ops, map.get(nested))).map(terms -> new Read(id));
            });
        }
    };

    private static Set<String> types() {
        return Set.of("minecraft:inverted", "minecraft:any_of", "minecraft:all_of", "minecraft:random_chance",
                "minecraft:random_chance_with_enchanted_bonus", "minecraft:entity_properties", "minecraft:killed_by_player",
                "minecraft:entity_scores", "minecraft:block_state_property", "minecraft:match_tool", "minecraft:table_bonus",
                "minecraft:survives_explosion", "minecraft:damage_source_properties", "minecraft:location_check",
                "minecraft:weather_check", "minecraft:reference", "minecraft:time_check", "minecraft:value_check",
                "minecraft:enchantment_active_check");
    }

    /** A condition as read: its type. */
    record Read(String type) implements LootItemCondition {
    }
}
