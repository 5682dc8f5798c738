package com.tacz.guns.crafting;

import com.tacz.guns.init.ModRecipe;
import com.tacz.guns.item.GunPegboardItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * Dyes one gun pegboard with one or more dyes. The items can be in any slots, as with leather
 * dyeing.
 */
public class GunPegboardDyeRecipe extends CustomRecipe {
    public GunPegboardDyeRecipe(ResourceLocation idIn, CraftingBookCategory category) {
        super(idIn, category);
    }

    public boolean matches(CraftingContainer inv, Level worldIn) {
        boolean foundLeather = false;
        boolean foundDye = false;

        for (int i = 0; i < inv.m_6643_(); ++i) {
            ItemStack itemStack = inv.m_8020_(i);
            if (!itemStack.m_41619_()) {
                if (itemStack.m_41720_() instanceof GunPegboardItem) {
                    // A second pegboard rejects the grid, so only one pegboard is dyed at a time.
                    if (foundLeather) {
                        return false;
                    }
                    foundLeather = true;
                } else {
                    // Any non-empty stack that is neither a pegboard nor a dye rejects the grid.
                    if (!(itemStack.m_41720_() instanceof DyeItem)) {
                        return false;
                    }
                    foundDye = true;
                }
            }
        }

        // Needs exactly one pegboard and at least one dye.
        return foundLeather && foundDye;
    }

    public ItemStack assemble(CraftingContainer inventoryCrafting, RegistryAccess registryAccess) {
        ItemStack armorStand = ItemStack.f_41583_;
        List<DyeItem> dyeItems = new ArrayList<>();

        for (int i = 0; i < inventoryCrafting.m_6643_(); ++i) {
            ItemStack ingredient = inventoryCrafting.m_8020_(i);
            if (!ingredient.m_41619_()) {
                // Only the first pegboard is taken. A later pegboard falls into the dye branch,
                // where it returns empty because it is not a dye.
                if (ingredient.m_41720_() instanceof GunPegboardItem && armorStand.m_41619_()) {
                    armorStand = ingredient;
                } else {
                    if (!(ingredient.m_41720_() instanceof DyeItem)) {
                        return ItemStack.f_41583_;
                    }
                    DyeItem dyeItem = (DyeItem) ingredient.m_41720_();
                    // Each dye slot adds one entry, whatever the size of its stack.
                    dyeItems.add(dyeItem);
                }
            }
        }

        if (!armorStand.m_41619_() && !dyeItems.isEmpty()) {
            return DyeableLeatherItem.m_41118_(armorStand, dyeItems);
        } else {
            return ItemStack.f_41583_;
        }
    }

    @Override
    public boolean m_8004_(int width, int height) {
        // At least two slots are needed, one for the pegboard and one for a dye.
        return width * height >= 2;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModRecipe.GUN_PEGBOARD_DYE_RECIPE_SERIALIZER.get();
    }

    @Override
    public ItemStack m_5874_(CraftingContainer container, RegistryAccess access) {
        return assemble(container, access);
    }

    @Override
    public boolean m_5818_(CraftingContainer container, Level level) {
        return matches(container, level);
    }
}
