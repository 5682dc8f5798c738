// Stand-in for the game's own recipe kinds (ShapedRecipe, ShapelessRecipe, the cooking recipes,
// StonecutterRecipe and the smithing recipes) as recipe files hold them: each kind's fields are read and
// checked by its codec. The shaped and shapeless ones craft at the crafting grid; the others match no input.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public record VanillaRecipe(String kind, Map<String, Object> fields) implements CraftingRecipe {
    static MapCodec<VanillaRecipe> shaped() {
        // The game rejects a pattern symbol that the key does not define; this stub checks
        // nothing, and matches() treats such a symbol as an empty cell.
        return codec("crafting_shaped", Map.of("key", Codec.unboundedMap(Codec.STRING, Ingredient.CODEC).fieldOf("key"),
                "pattern", Codec.STRING.listOf().fieldOf("pattern"), "result", ItemStack.CODEC.fieldOf("result")));
    }

    static MapCodec<VanillaRecipe> shapeless() {
        return codec("crafting_shapeless", Map.of("ingredients", Ingredient.CODEC.listOf().fieldOf("ingredients"),
                "result", ItemStack.CODEC.fieldOf("result")));
    }

    /** Smelting, blasting, smoking, campfire cooking and stonecutting: one ingredient and a result. */
    static MapCodec<VanillaRecipe> singleItem(String kind) {
        return codec(kind, Map.of("ingredient", Ingredient.CODEC.fieldOf("ingredient"), "result", ItemStack.CODEC.fieldOf("result"),
                "experience", Codec.FLOAT.optionalFieldOf("experience"), "cookingtime", Codec.INT.optionalFieldOf("cookingtime")));
    }

    static MapCodec<VanillaRecipe> smithingTransform() {
        return codec("smithing_transform", Map.of("template", Ingredient.CODEC.optionalFieldOf("template"),
                "base", Ingredient.CODEC.fieldOf("base"), "addition", Ingredient.CODEC.optionalFieldOf("addition"),
                "result", ItemStack.CODEC.fieldOf("result")));
    }

    static MapCodec<VanillaRecipe> smithingTrim() {
        return codec("smithing_trim", Map.of("template", Ingredient.CODEC.fieldOf("template"), "base", Ingredient.CODEC.fieldOf("base"),
                "addition", Ingredient.CODEC.fieldOf("addition"), "pattern", Identifier.CODEC.fieldOf("pattern")));
    }

    private static MapCodec<VanillaRecipe> codec(String kind, Map<String, MapCodec<?>> fields) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<VanillaRecipe> decode(DynamicOps<T> ops, Map<String, T> input) {
                Map<String, Object> read = new LinkedHashMap<>();
                for (Map.Entry<String, MapCodec<?>> field : fields.entrySet()) {
                    DataResult<?> value = field.getValue().decode(ops, input);
                    if (value.isError()) {
                        return DataResult.error(() -> field.getKey() + ": " + value.error().orElseThrow().message());
                    }
                    read.put(field.getKey(), value.getOrThrow());
                }
                return DataResult.success(new VanillaRecipe(kind, read));
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(VanillaRecipe recipe, DynamicOps<T> ops, Map<String, T> output) {
                return DataResult.error(() -> "Vanilla recipes are only read here");
            }
        };
    }

    /**
     * A shaped recipe matches its pattern (a space is an empty cell), as it is or mirrored; a
     * shapeless one matches when each stack of the grid takes one of its ingredients and none is left.
     */
    @Override
    @SuppressWarnings("unchecked")
    public boolean matches(CraftingInput input, Level level) {
        if (kind.equals("crafting_shaped")) {
            List<String> rows = (List<String>) fields.get("pattern");
            Map<String, Ingredient> key = (Map<String, Ingredient>) fields.get("key");
            List<Optional<Ingredient>> cells = rows.stream().flatMap(row -> row.chars().mapToObj(c -> Optional.ofNullable(key.get(String.valueOf((char) c))))).toList();
            return new ShapedRecipePattern(rows.getFirst().length(), rows.size(), cells, Optional.empty()).matches(input);
        }
        if (kind.equals("crafting_shapeless")) {
            List<Ingredient> left = new ArrayList<>((List<Ingredient>) fields.get("ingredients"));
            for (int i = 0; i < input.size(); i++) {
                ItemStack stack = input.getItem(i);
                // Each stack takes the first ingredient that accepts it, so a grid the game
                // accepts can fail here: with ingredients "A or B" then "A", a stack of A takes "A
                // or B" and a later B finds nothing, while the game matches both.
                if (!stack.isEmpty() && !left.remove(left.stream().filter(ingredient -> ingredient.test(stack)).findFirst().orElse(null))) {
                    return false;
                }
            }
            return left.isEmpty();
        }
        return false;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        return ((ItemStack) fields.get("result")).copy();
    }

    @Override
    public CraftingBookCategory category() {
        // The game reads a category field for crafting recipes, defaulting to MISC; this stub
        // never reads it.
        return CraftingBookCategory.MISC;
    }

    @Override
    @SuppressWarnings("unchecked")
    public RecipeSerializer<VanillaRecipe> getSerializer() {
        return (RecipeSerializer<VanillaRecipe>) BuiltInRegistries.RECIPE_SERIALIZER.getValue(Identifier.withDefaultNamespace(kind));
    }

    @Override
    public PlacementInfo placementInfo() {
        // Always empty here, whereas the game builds it from the recipe's ingredients.
        return PlacementInfo.createFromOptionals(List.of());
    }
}
