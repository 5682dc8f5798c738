// Stand-in for Minecraft's LootTable: a loot table file, read and checked as the converter needs it: the
// pools with their rolls and entries, the entry types (an item entry's item must be registered), number
// providers (a range object needs its "type"), and every conditions and functions list on the way.
// A roll gives the item entries' items (one entry per roll, by weight); conditions and functions are
// checked but not applied, and the other entry types give nothing.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.functions.LootItemFunctions;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public final class LootTable {
    private static final Set<String> ENTRY_TYPES = Set.of("item", "tag", "loot_table", "empty", "dynamic",
            "alternatives", "group", "sequence");
    private static final Set<String> NUMBER_TYPES = Set.of("constant", "uniform", "binomial", "score", "storage",
            "enchantment_level", "sum");
    public static final Codec<LootTable> DIRECT_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(LootTable table, DynamicOps<T> ops) {
            // Encoding always fails here, unlike Minecraft's codec, which writes loot tables back
            // out.
            return DataResult.error(() -> "Loot tables are only read here");
        }

        @Override
        public <T> DataResult<LootTable> decode(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(table -> modifiers(ops, table)
                    .flatMap(ok -> each(ops, table.get("pools"), "pools", pool -> ops.getMap(pool).flatMap(map -> required(map, "rolls", "entries")
                            .flatMap(ok2 -> number(ops, map.get("rolls")))
                            .flatMap(ok2 -> map.containsKey("bonus_rolls") ? number(ops, map.get("bonus_rolls")) : DataResult.success(ok2))
                            .flatMap(ok2 -> modifiers(ops, map))
                            .flatMap(ok2 -> each(ops, map.get("entries"), "entries", entry -> entry(ops, entry))))))
                    .map(ok -> new LootTable(pools(ops, table.get("pools")))));
        }
    };
    public static final LootTable EMPTY = new LootTable(List.of());
    private final List<Pool> pools;

    private LootTable(List<Pool> pools) {
        this.pools = pools;
    }

    /** What one roll of the table gives, with the level's random source. */
    public List<ItemStack> getRandomItems(LootParams.Builder params) {
        List<ItemStack> items = new ArrayList<>();
        var random = params.getLevel().getRandom();
        // Bonus rolls are checked but never added here, unlike Minecraft, which adds the bonus
        // scaled by luck.
        for (Pool pool : pools) {
            // A range is rolled by rounding a uniform float, so with min 1 and max 3 the roll
            // gives 1, 2 or 3 about 25%, 50% and 25% of the time, unlike Minecraft's uniform
            // provider, which picks each whole number evenly.
            int rolls = Math.round(pool.minRolls() + random.nextFloat() * (pool.maxRolls() - pool.minRolls()));
            int totalWeight = pool.entries().stream().mapToInt(ItemEntry::weight).sum();
            for (int roll = 0; roll < rolls && totalWeight > 0; roll++) {
                int pick = random.nextInt(totalWeight);
                for (ItemEntry entry : pool.entries()) {
                    pick -= entry.weight();
                    if (pick < 0) {
                        items.add(new ItemStack(BuiltInRegistries.ITEM.getValue(entry.item())));
                        break;
                    }
                }
            }
        }
        return items;
    }

    /** The pools of a checked table: their rolls (a number, or a range's bounds) and item entries. */
    private static <T> List<Pool> pools(DynamicOps<T> ops, T list) {
        List<Pool> pools = new ArrayList<>();
        ops.getStream(list == null ? ops.emptyList() : list).result().orElseThrow().forEach(pool -> {
            Map<String, T> map = ops.getMap(pool).result().orElseThrow();
            T rolls = map.get("rolls");
            Map<String, T> range = ops.getMap(rolls).result().orElse(Map.of());
            // A provider with no min, max or value, such as binomial, gets bounds of 0 and so
            // rolls nothing, unlike Minecraft, which evaluates the provider.
            float min = bound(ops, range.isEmpty() ? rolls : range.getOrDefault("min", range.get("value")));
            float max = bound(ops, range.isEmpty() ? rolls : range.getOrDefault("max", range.get("value")));
            List<ItemEntry> entries = new ArrayList<>();
            ops.getStream(map.get("entries")).result().orElseThrow().forEach(entry -> {
                Map<String, T> fields = ops.getMap(entry).result().orElseThrow();
                String type = ops.getStringValue(fields.get("type")).result().orElse("");
                if (type.equals("item") || type.equals("minecraft:item")) {
                    int weight = fields.containsKey("weight") ? ops.getNumberValue(fields.get("weight")).result().orElse(1).intValue() : 1;
                    entries.add(new ItemEntry(Identifier.parse(ops.getStringValue(fields.get("name")).result().orElseThrow()), weight));
                }
            });
            pools.add(new Pool(min, max, List.copyOf(entries)));
        });
        return List.copyOf(pools);
    }

    private static <T> float bound(DynamicOps<T> ops, T value) {
        return value == null ? 0.0F : ops.getNumberValue(value).result().map(Number::floatValue).orElse(0.0F);
    }

    private record Pool(float minRolls, float maxRolls, List<ItemEntry> entries) {
    }

    private record ItemEntry(Identifier item, int weight) {
    }

    private static <T> DataResult<Object> entry(DynamicOps<T> ops, T input) {
        return ops.getMap(input).flatMap(map -> {
            String type = map.containsKey("type") ? ops.getStringValue(map.get("type")).result().orElse("") : "";
            String name = type.startsWith("minecraft:") ? type.substring("minecraft:".length()) : type;
            if (!ENTRY_TYPES.contains(name)) {
                return DataResult.error(() -> "Unknown loot entry type: " + type);
            }
            DataResult<Object> checked = modifiers(ops, map);
            return switch (name) {
                case "item" -> checked.flatMap(ok -> required(map, "name")).flatMap(ok -> ops.getStringValue(map.get("name")).flatMap(id ->
                        BuiltInRegistries.ITEM.containsKey(Identifier.tryParse(id)) ? DataResult.success(id)
                                : DataResult.error(() -> "Unknown item: " + id)));
                case "tag", "dynamic" -> checked.flatMap(ok -> required(map, "name")).flatMap(ok -> Identifier.CODEC.decode(ops, map.get("name")).map(id -> id));
                case "loot_table" -> checked.flatMap(ok -> required(map, "value"));
                case "alternatives", "group", "sequence" -> checked.flatMap(ok -> each(ops, map.get("children"), "children", child -> entry(ops, child)));
                default -> checked;
            };
        });
    }

    private static <T> DataResult<Object> number(DynamicOps<T> ops, T input) {
        if (ops.getNumberValue(input).isSuccess()) {
            return DataResult.success(input);
        }
        return ops.getMap(input).flatMap(map -> {
            String type = map.containsKey("type") ? ops.getStringValue(map.get("type")).result().orElse("") : "";
            String name = type.startsWith("minecraft:") ? type.substring("minecraft:".length()) : type;
            if (!NUMBER_TYPES.contains(name)) {
                return DataResult.error(() -> "Number provider needs a known type, not \"" + type + "\"");
            }
            return switch (name) {
                case "constant" -> required(map, "value");
                case "uniform" -> required(map, "min", "max").flatMap(ok -> number(ops, map.get("min"))).flatMap(ok -> number(ops, map.get("max")));
                case "binomial" -> required(map, "n", "p").flatMap(ok -> number(ops, map.get("n"))).flatMap(ok -> number(ops, map.get("p")));
                // Score, storage, enchantment_level and sum pass with their fields unchecked,
                // unlike Minecraft's codec, which requires the fields of each type.
                default -> DataResult.success(map);
            };
        });
    }

    /** The conditions and functions of a table, pool or entry, when present. */
    private static <T> DataResult<Object> modifiers(DynamicOps<T> ops, Map<String, T> map) {
        DataResult<Object> checked = DataResult.success(map);
        if (map.containsKey("conditions")) {
            checked = LootItemCondition.DIRECT_CODEC.listOf().decode(ops, map.get("conditions")).map(ok -> ok);
        }
        if (map.containsKey("functions")) {
            checked = checked.flatMap(ok -> LootItemFunctions.function().listOf().decode(ops, map.get("functions")).map(list -> list));
        }
        return checked;
    }

    private static <T> DataResult<Object> required(Map<String, T> map, String... fields) {
        for (String field : fields) {
            if (!map.containsKey(field)) {
                return DataResult.error(() -> "Missing " + field);
            }
        }
        return DataResult.success(map);
    }

    /** Checks each element of an optional list. */
    private static <T> DataResult<Object> each(DynamicOps<T> ops, T list, String name,
                                               java.util.function.Function<T, DataResult<Object>> check) {
        if (list == null) {
            return DataResult.success(name);
        }
        return ops.getStream(list).flatMap(elements -> {
            int index = 0;
            for (T element : (Iterable<T>) elements::iterator) {
                DataResult<Object> result = check.apply(element);
                if (result.isError()) {
                    int at = index;
                    return DataResult.error(() -> name + "[" + at + "]: " + result.error().orElseThrow().message());
                }
                index++;
            }
            return DataResult.success(list);
        });
    }
}
