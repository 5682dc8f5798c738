// Stand-in for Minecraft's Recipe: matches an input and makes its result; read from data packs
// with its serializer's codec.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.level.Level;

public interface Recipe<T extends RecipeInput> {
    /** A recipe file: "type" names a registered serializer, whose codec reads the other fields. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    com.mojang.serialization.Codec<Recipe<?>> DIRECT_CODEC = RecipeSerializer.TYPE_CODEC.<Recipe<?>>dispatch("type",
            Recipe::getSerializer, serializer -> (com.mojang.serialization.MapCodec) serializer.codec());

    boolean matches(T input, Level level);

    ItemStack assemble(T input);

    default boolean showNotification() {
        return true;
    }

    default String group() {
        return "";
    }

    RecipeSerializer<? extends Recipe<T>> getSerializer();

    PlacementInfo placementInfo();

    default List<RecipeDisplay> display() {
        return List.of();
    }
}
