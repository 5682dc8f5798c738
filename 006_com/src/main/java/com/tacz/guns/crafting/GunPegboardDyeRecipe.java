/*
 * A shapeless recipe that dyes the gun pegboard: one pegboard plus one or more dyes in any slots
 * returns the pegboard recoloured. matches accepts a grid only when it holds exactly one pegboard,
 * at least one dye and nothing else. assemble walks the grid again and passes the pegboard and
 * dyes to the dyed-colour helper. The serializer keeps only the crafting book category, as a
 * lowercase name defaulting to "misc" in data files and as an enum over the network.
 */
package com.tacz.guns.crafting;

import com.mojang.serialization.Codec;
import com.tacz.guns.init.ModRecipe;
import com.tacz.guns.item.GunPegboardItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

public class GunPegboardDyeRecipe extends CustomRecipe {
    public GunPegboardDyeRecipe(CraftingBookCategory category) {
        super(category);
    }

    @Override
    public boolean matches(CraftingInput inv, Level worldIn) {
        boolean foundPegboard = false;
        boolean foundDye = false;

        for (int i = 0; i < inv.size(); ++i) {
            ItemStack itemStack = inv.getItem(i);
            if (!itemStack.isEmpty()) {
                if (itemStack.getItem() instanceof GunPegboardItem) {
                    // A second pegboard rejects the grid; two pegboards and a dye give false.
                    if (foundPegboard) {
                        return false;
                    }
                    foundPegboard = true;
                } else {
                    // Empty slots are skipped, so position and shape don't matter, but any other
                    // non-empty item fails the match.
                    if (!(itemStack.getItem() instanceof DyeItem)) {
                        return false;
                    }
                    foundDye = true;
                }
            }
        }

        // Both are needed: a lone pegboard or only dyes gives false.
        return foundPegboard && foundDye;
    }

    @Override
    public ItemStack assemble(CraftingInput inventoryCrafting) {
        ItemStack pegboard = ItemStack.EMPTY;
        List<DyeItem> dyeItems = new ArrayList<>();

        for (int i = 0; i < inventoryCrafting.size(); ++i) {
            ItemStack ingredient = inventoryCrafting.getItem(i);
            if (!ingredient.isEmpty()) {
                // Only the first pegboard is taken. A second one falls to the else branch and, not
                // being a dye, yields EMPTY, the same grid that matches rejects.
                if (ingredient.getItem() instanceof GunPegboardItem && pegboard.isEmpty()) {
                    pegboard = ingredient;
                } else {
                    if (!(ingredient.getItem() instanceof DyeItem)) {
                        return ItemStack.EMPTY;
                    }
                    // Each dye slot adds one entry, repeats included, so two of the same dye count
                    // twice in the list passed on.
                    DyeItem dyeItem = (DyeItem) ingredient.getItem();
                    dyeItems.add(dyeItem);
                }
            }
        }

        if (!pegboard.isEmpty() && !dyeItems.isEmpty()) {
            return DyedItemColor.applyDyes(pegboard, dyeItems);
        } else {
            return ItemStack.EMPTY;
        }
    }

    @Override
    public RecipeSerializer<GunPegboardDyeRecipe> getSerializer() {
        return ModRecipe.GUN_PEGBOARD_DYE_RECIPE_SERIALIZER;
    }

    public static RecipeSerializer<GunPegboardDyeRecipe> serializer() {
        // Only the recipe book category is stored or sent.
        return new RecipeSerializer<>(
                Codec.STRING.optionalFieldOf("category", "misc").xmap(
                        name -> new GunPegboardDyeRecipe(CraftingBookCategory.valueOf(name.toUpperCase(Locale.ROOT))),
                        recipe -> recipe.category().name().toLowerCase(Locale.ROOT)),
                StreamCodec.of(
                        (RegistryFriendlyByteBuf buf, GunPegboardDyeRecipe recipe) -> buf.writeEnum(recipe.category()),
                        buf -> new GunPegboardDyeRecipe(buf.readEnum(CraftingBookCategory.class))
                )
        );
    }
}
