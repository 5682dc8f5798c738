// Stand-in for Minecraft's LootItemFunctions: item modifiers, read by their "function" type, as one
// function, a list of them, or the id of an item modifier file. Besides the type, the conditions of a
// function, set_components' components, set_custom_data's tag and sequence's functions are checked.
package net.minecraft.world.level.storage.loot.functions;

import java.util.List;
import java.util.Map;
import java.util.Set;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public final class LootItemFunctions {
    private static final Set<String> TYPES = Set.of("set_count", "set_item", "enchant_with_levels", "enchant_randomly",
            "set_enchantments", "set_custom_data", "set_components", "furnace_smelt", "enchanted_count_increase",
            "set_damage", "set_attributes", "set_name", "exploration_map", "set_stew_effect", "copy_name", "set_contents",
            "modify_contents", "filtered", "limit_count", "apply_bonus", "set_loot_table", "explosion_decay", "set_lore",
            "fill_player_head", "copy_custom_data", "copy_state", "set_banner_pattern", "set_potion", "set_random_dyes",
            "set_random_potion", "set_instrument", "reference", "sequence", "copy_components", "set_fireworks",
            "set_firework_explosion", "set_book_cover", "set_written_book_pages", "set_writable_book_pages",
            "toggle_tooltips", "set_ominous_bottle_amplifier", "set_custom_model_data", "discard");
    /** The functions as read, by type. */
    public static final Codec<List<String>> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(List<String> functions, DynamicOps<T> ops) {
            // Encoding always fails here, while Minecraft's codec also writes item modifiers.
            return DataResult.error(() -> "Item modifiers are only read here");
        }

        @Override
        public <T> DataResult<List<String>> decode(DynamicOps<T> ops, T input) {
            DataResult<String> reference = ops.getStringValue(input);
            if (reference.isSuccess()) {
                // Any identifier string yields only the type minecraft:reference and the named
                // modifier is not resolved, whereas Minecraft's codec looks it up in the item
                // modifier registry.
                return Identifier.CODEC.decode(ops, input).map(id -> List.of("minecraft:reference"));
            }
            if (ops.getStream(input).isSuccess()) {
                return function().listOf().decode(ops, input);
            }
            return function().decode(ops, input).map(List::of);
        }
    };

    private LootItemFunctions() {
    }

    /** One function object. */
    public static Codec<String> function() {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(String type, DynamicOps<T> ops) {
                return DataResult.error(() -> "Item modifiers are only read here");
            }

            @Override
            public <T> DataResult<String> decode(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> {
                    String type = map.containsKey("function") ? ops.getStringValue(map.get("function")).result().orElse("") : "";
                    String name = type.startsWith("minecraft:") ? type.substring("minecraft:".length()) : type;
                    if (!TYPES.contains(name)) {
                        return DataResult.error(() -> "Unknown loot function type: " + type);
                    }
                    // Only conditions and the three fields below are read, while Minecraft decodes
                    // all of a function's fields, and its codec yields function objects rather
                    // than type names.
                    DataResult<?> checked = DataResult.success(name);
                    if (map.containsKey("conditions")) {
                        checked = LootItemCondition.DIRECT_CODEC.listOf().decode(ops, map.get("conditions"));
                    }
                    checked = checked.flatMap(ok -> field(ops, map, name, "set_components", "components", DataComponentPatch.CODEC))
                            .flatMap(ok -> field(ops, map, name, "set_custom_data", "tag", CustomData.CODEC))
                            .flatMap(ok -> field(ops, map, name, "sequence", "functions", function().listOf()));
                    return checked.map(ok -> "minecraft:" + name);
                });
            }
        };
    }

    private static <T> DataResult<Object> field(DynamicOps<T> ops, Map<String, T> map, String type, String forType, String field,
                                                Codec<?> codec) {
        if (!type.equals(forType)) {
            return DataResult.success(type);
        }
        if (!map.containsKey(field)) {
            return DataResult.error(() -> "Missing " + field + " in " + type);
        }
        return codec.decode(ops, map.get(field)).map(value -> value);
    }
}
