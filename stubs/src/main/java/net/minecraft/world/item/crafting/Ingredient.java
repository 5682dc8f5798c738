// Stand-in for Minecraft's Ingredient: the items a recipe accepts in one place.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.Map;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    /** Fabric API's custom ingredients ("fabric:type"): the fields each holds an ingredient in. */
    private static final Map<String, List<String>> CUSTOM = Map.of(
            "fabric:all", List.of("ingredients"), "fabric:any", List.of("ingredients"),
            "fabric:difference", List.of("base", "subtracted"), "fabric:components", List.of("base"),
            "fabric:custom_data", List.of("base"));
    /**
     * An item id, a "#tag" (checked for syntax only: no tags are loaded), a list of item ids, or an object
     * whose "fabric:type" names a Fabric API custom ingredient. Item ids must be registered.
     */
    public static final Codec<Ingredient> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(Ingredient ingredient, DynamicOps<T> ops) {
            List<T> ids = ingredient.items.stream().map(item -> ops.createString(net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(item).toString())).toList();
            return DataResult.success(ids.size() == 1 ? ids.getFirst() : ops.createList(ids.stream()));
        }

        @Override
        public <T> DataResult<Ingredient> decode(DynamicOps<T> ops, T input) {
            DataResult<String> text = ops.getStringValue(input);
            if (text.isSuccess()) {
                String value = text.getOrThrow();
                if (value.startsWith("#")) {
                    // A well-formed tag id gives an ingredient with no items, so test rejects
                    // every stack and display shows an empty composite; the game's tag ingredient
                    // accepts the tag's items.
                    return net.minecraft.resources.Identifier.tryParse(value.substring(1)) == null
                            ? DataResult.error(() -> "Invalid tag id: " + value) : DataResult.success(new Ingredient(List.of()));
                }
                return item(value).map(item -> new Ingredient(List.of(item)));
            }
            if (ops.getStream(input).isSuccess()) {
                List<DataResult<Item>> items = ops.getStream(input).getOrThrow().map(e -> ops.getStringValue(e).flatMap(Ingredient::item)).toList();
                for (DataResult<Item> item : items) {
                    if (item.isError()) {
                        return DataResult.error(() -> item.error().orElseThrow().message());
                    }
                }
                return items.isEmpty() ? DataResult.error(() -> "Empty ingredient list")
                        : DataResult.success(new Ingredient(items.stream().map(DataResult::getOrThrow).toList()));
            }
            return ops.getMap(input).flatMap(map -> {
                String type = map.containsKey("fabric:type") ? ops.getStringValue(map.get("fabric:type")).result().orElse("") : "";
                if (!CUSTOM.containsKey(type)) {
                    return DataResult.error(() -> "Unknown custom ingredient type: " + type);
                }
                if (type.equals("fabric:custom_data") && !map.containsKey("nbt") || type.equals("fabric:components") && !map.containsKey("components")) {
                    return DataResult.error(() -> "Missing data in " + type);
                }
                for (String field : CUSTOM.get(type)) {
                    if (!map.containsKey(field)) {
                        return DataResult.error(() -> "Missing " + field + " in " + type);
                    }
                    DataResult<?> child = field.equals("ingredients") ? listOf().decode(ops, map.get(field)) : decode(ops, map.get(field));
                    if (child.isError()) {
                        return DataResult.error(() -> type + "." + field + ": " + child.error().orElseThrow().message());
                    }
                }
                // Any known custom type, once its fields parse, gives an ingredient with no items
                // that matches nothing, unlike Fabric API, where each type tests stacks by its own
                // rule.
                return DataResult.success(new Ingredient(List.of()));
            });
        }
    };
    private final List<Item> items;

    private Ingredient(List<Item> items) {
        this.items = items;
    }

    private static DataResult<Item> item(String id) {
        net.minecraft.resources.Identifier key = net.minecraft.resources.Identifier.tryParse(id);
        Item item = key == null ? null : net.minecraft.core.registries.BuiltInRegistries.ITEM.getValue(key);
        return item == null ? DataResult.error(() -> "Unknown item: " + id) : DataResult.success(item);
    }

    public static Ingredient of(ItemLike... items) {
        return new Ingredient(Stream.of(items).map(ItemLike::asItem).toList());
    }

    @Override
    public boolean test(ItemStack stack) {
        return !stack.isEmpty() && items.contains(stack.getItem());
    }

    public List<Item> items() {
        return items;
    }

    /** One item shows as it; several as a composite of theirs. */
    public SlotDisplay display() {
        return items.size() == 1 ? new SlotDisplay.ItemSlotDisplay(items.get(0))
                : new SlotDisplay.Composite(items.stream().map(item -> (SlotDisplay) new SlotDisplay.ItemSlotDisplay(item)).toList());
    }
}
