/*
 * A 3x3 crafting recipe that moves an ammo storage item up one tier: the storage in the centre
 * slot, ringed by eight of a material, keeping its block entity data. The constructor picks the
 * tier from the recipe id's path. A path containing "diamond" turns gold storage into diamond
 * storage, and any other path turns basic storage into gold. matches checks the grid slot by slot,
 * assemble builds the result from the template stack plus the centre item's data, and the
 * ingredient list shows the same layout to recipe displays.
 */
package com.tacz.guns.crafting;

import com.tacz.guns.init.ModBlocks;
import com.tacz.guns.init.ModItems;
import com.tacz.guns.init.ModRecipe;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.crafting.IShapedRecipe;

public class AmmoStorageUpgradeRecipe extends CustomRecipe implements IShapedRecipe<CraftingContainer> {
    private final Item from;
    private final Item material;
    private final Item to;

    public AmmoStorageUpgradeRecipe(ResourceLocation resourceLocation, CraftingBookCategory craftingbookcategory) {
        super(resourceLocation, craftingbookcategory);
        // For example, a path such as "upgrade_diamond" takes the first branch, and a path with no
        // tier word falls to the basic-to-gold upgrade.
        if (resourceLocation.m_135815_().contains("diamond")) {
            this.from = ModItems.AMMO_STORAGE_GOLD.get();
            this.material = Items.f_42415_;
            this.to = ModItems.AMMO_STORAGE_DIAMOND.get();
        } else {
            this.from = ModItems.AMMO_STORAGE.get();
            this.material = Items.f_42417_;
            this.to = ModItems.AMMO_STORAGE_GOLD.get();
        }

    }

    public boolean m_5818_(CraftingContainer craftingContainer, Level level) {
        // Only an exact 3x3 grid can match, so a smaller crafting grid is rejected outright.
        if (craftingContainer.m_39347_() == 3 && craftingContainer.m_39346_() == 3) {
            // All nine slots must be filled. Slots are numbered row by row, so the centre is row
            // 1, column 1, giving 1*3+1 = 4. An empty slot fails the material test, because an
            // empty stack is not the material item.
            for(int i = 0; i < craftingContainer.m_6643_(); ++i) {
                ItemStack itemstack = craftingContainer.m_8020_(i);
                if (i == 4) {
                    // 中间位置，应该是升级的本体
                    if (!itemstack.m_150930_(from)) {
                        return false;
                    }
                } else {
                    // 其它位置，应该是升级的材料
                    if (!itemstack.m_150930_(material)) {
                        return false;
                    }
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * 配方升级时传递方块物品的 BlockEntityData 数据
     */
    public ItemStack m_5874_(CraftingContainer craftingContainer, RegistryAccess registryAccess) {
        ItemStack itemStack = this.m_8043_(registryAccess);
        // If the centre storage carries block entity data, that data is written onto the result
        // under the ammo storage block entity type, so its contents carry over. Without data, the
        // plain result stack is returned.
        CompoundTag tag = BlockItem.m_186336_(craftingContainer.m_8020_(4));
        if (tag != null) {
            BlockItem.m_186338_(itemStack, ModBlocks.AMMO_STORAGE_BE.get(), tag.m_6426_());
        }
        return itemStack;
    }


    public NonNullList<Ingredient> m_7527_() {
        // The nine slots start as empty ingredients and are all overwritten, matching the layout
        // matches checks: slot 4 holds the storage and the rest hold the material.
        NonNullList<Ingredient> nonnulllist = NonNullList.m_122780_(9, Ingredient.f_43901_);
        Ingredient ingredient = Ingredient.m_43929_(material);
        for(int i = 0; i < nonnulllist.size(); ++i) {
            if (i == 4) {
                // 中间位置是升级的本体
                nonnulllist.set(i, Ingredient.m_43929_(from));
            } else {
                // 其他位置是升级的材料
                nonnulllist.set(i, ingredient);
            }
        }
        return nonnulllist;
    }

    public ItemStack m_8043_(RegistryAccess registryAccess) {
        return new ItemStack(to);
    }

    /**
     * The grid must be at least 3 wide and 3 tall to fit the fixed 3x3 shape.
     */
    public boolean m_8004_(int x, int y) {
        return x >= 3 && y >= 3;
    }

    public int getRecipeWidth() {
        return 3;
    }

    public int getRecipeHeight() {
        return 3;
    }

    public RecipeSerializer<?> m_7707_() {
        return ModRecipe.AMMO_STORAGE_UPGRADE_RECIPE_SERIALIZER.get();
    }
}
