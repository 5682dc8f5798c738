// Stand-in for Minecraft's RecipeSerializer: the codecs a recipe kind is read from data and sent with.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.MapCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public record RecipeSerializer<T>(MapCodec<T> codec, StreamCodec<RegistryFriendlyByteBuf, T> streamCodec) {
    // The game's own kinds that recipe files name, under their game ids (read from data only).
    public static final RecipeSerializer<VanillaRecipe> SHAPED_RECIPE = register("crafting_shaped", VanillaRecipe.shaped());
    public static final RecipeSerializer<VanillaRecipe> SHAPELESS_RECIPE = register("crafting_shapeless", VanillaRecipe.shapeless());
    public static final RecipeSerializer<VanillaRecipe> SMELTING_RECIPE = register("smelting", VanillaRecipe.singleItem("smelting"));
    public static final RecipeSerializer<VanillaRecipe> BLASTING_RECIPE = register("blasting", VanillaRecipe.singleItem("blasting"));
    public static final RecipeSerializer<VanillaRecipe> SMOKING_RECIPE = register("smoking", VanillaRecipe.singleItem("smoking"));
    public static final RecipeSerializer<VanillaRecipe> CAMPFIRE_COOKING_RECIPE = register("campfire_cooking",
            VanillaRecipe.singleItem("campfire_cooking"));
    public static final RecipeSerializer<VanillaRecipe> STONECUTTER = register("stonecutting", VanillaRecipe.singleItem("stonecutting"));
    public static final RecipeSerializer<VanillaRecipe> SMITHING_TRANSFORM = register("smithing_transform", VanillaRecipe.smithingTransform());
    public static final RecipeSerializer<VanillaRecipe> SMITHING_TRIM = register("smithing_trim", VanillaRecipe.smithingTrim());
    /** A registered serializer, by its id. */
    public static final com.mojang.serialization.Codec<RecipeSerializer<?>> TYPE_CODEC = net.minecraft.resources.Identifier.CODEC.comapFlatMap(
            id -> net.minecraft.core.registries.BuiltInRegistries.RECIPE_SERIALIZER.getOptional(id)
                    .<com.mojang.serialization.DataResult<RecipeSerializer<?>>>map(com.mojang.serialization.DataResult::success)
                    .orElseGet(() -> com.mojang.serialization.DataResult.error(() -> "Unknown recipe serializer: " + id)),
            serializer -> net.minecraft.core.registries.BuiltInRegistries.RECIPE_SERIALIZER.getKey(serializer));

    private static <T> RecipeSerializer<T> register(String name, MapCodec<T> codec) {
        // The stream codec is always null in this stub, unlike the game, whose recipe serializers
        // each carry a stream codec to send recipes to clients.
        return net.minecraft.core.Registry.register(net.minecraft.core.registries.BuiltInRegistries.RECIPE_SERIALIZER,
                net.minecraft.resources.Identifier.withDefaultNamespace(name), new RecipeSerializer<>(codec, null));
    }
}
