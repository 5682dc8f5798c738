// Stand-in for Minecraft's Advancement: an advancement file, read and checked as the converter needs it:
// its criteria with their trigger ids, the player conditions of each (a list of loot conditions), and
// the display icon as an item stack.
package net.minecraft.advancements;

import java.util.Map;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/**
 * Checks advancement JSON for criteria, each criterion's trigger id, a display icon and a parsable
 * parent, then returns an empty Advancement, unlike Minecraft's, which keeps what it reads.
 */
public final class Advancement {
    public static final Codec<Advancement> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(Advancement advancement, DynamicOps<T> ops) {
            // Encoding always fails here, whereas Minecraft's codec writes advancements out.
            return DataResult.error(() -> "Advancements are only read here");
        }

        @Override
        public <T> DataResult<Advancement> decode(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                if (!map.containsKey("criteria")) {
                    return DataResult.error(() -> "Missing criteria");
                }
                DataResult<?> checked = map.containsKey("parent") ? Identifier.CODEC.decode(ops, map.get("parent")) : DataResult.success(map);
                if (map.containsKey("display")) {
                    checked = checked.flatMap(ok -> ops.getMap(map.get("display"))).flatMap(display -> display.containsKey("icon")
                            ? ItemStack.CODEC.decode(ops, display.get("icon")) : DataResult.error(() -> "Missing display icon"));
                }
                return checked.flatMap(ok -> ops.getMap(map.get("criteria"))).flatMap(criteria -> {
                    for (Map.Entry<String, T> criterion : criteria.entrySet()) {
                        DataResult<?> result = criterion(ops, criterion.getValue());
                        if (result.isError()) {
                            return DataResult.error(() -> "criteria." + criterion.getKey() + ": " + result.error().orElseThrow().message());
                        }
                    }
                    return DataResult.success(new Advancement());
                });
            });
        }
    };

    private Advancement() {
    }

    private static <T> DataResult<Object> criterion(DynamicOps<T> ops, T input) {
        return ops.getMap(input).flatMap(map -> {
            if (!map.containsKey("trigger")) {
                return DataResult.error(() -> "Missing trigger");
            }
            DataResult<Object> trigger = Identifier.CODEC.decode(ops, map.get("trigger")).map(id -> id);
            if (trigger.isError() || !map.containsKey("conditions")) {
                return trigger;
            }
            // Only player conditions are decoded; Minecraft decodes every condition with the
            // trigger's own codec.
            return ops.getMap(map.get("conditions")).flatMap(conditions -> conditions.containsKey("player")
                    ? LootItemCondition.DIRECT_CODEC.listOf().decode(ops, conditions.get("player")).map(list -> (Object) list)
                    : DataResult.success(conditions));
        });
    }
}
