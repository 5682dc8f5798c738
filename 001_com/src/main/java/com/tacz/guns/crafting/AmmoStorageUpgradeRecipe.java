/*
 * Defines the crafting recipe that upgrades an ammo box, with one boolean choosing which upgrade
 * it is. From that flag, the constructor picks the input box, the ring material and the result
 * item, then builds the pattern and placement info once. Matching and the recipe-book display both
 * read that stored pattern. Assembling copies selected data from the centre stack onto the new
 * item. The serializer stores only the flag, so recipe data and the network each rebuild the same
 * recipe through the constructor.
 */
package com.tacz.guns.crafting;

import com.mojang.serialization.Codec;
import com.tacz.guns.init.ModItems;
import com.tacz.guns.init.ModRecipe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapedRecipePattern;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapedCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.level.Level;

/**
 * 弹药箱的升级配方：
 * <ul>
 *     <li>普通箱居中 + 周围 8 格金锭 → 金版箱；</li>
 *     <li>金版箱居中 + 周围 8 格钻石 → 钻石版箱。</li>
 * </ul>
 */
public class AmmoStorageUpgradeRecipe implements CraftingRecipe {
    /**
     * This is the only state that gets serialized; every other field is derived from it in the
     * constructor.
     */
    private final boolean diamond;
    private final ShapedRecipePattern pattern;
    private final PlacementInfo placement;
    private final Item to;

    public AmmoStorageUpgradeRecipe(boolean diamond) {
        this.diamond = diamond;
        Item from = diamond ? ModItems.AMMO_STORAGE_GOLD : ModItems.AMMO_STORAGE;
        this.to = diamond ? ModItems.AMMO_STORAGE_DIAMOND : ModItems.AMMO_STORAGE_GOLD;
        Ingredient ring = Ingredient.of(diamond ? Items.DIAMOND : Items.GOLD_INGOT);
        // The grid is row-major, so index 4 (row 1 × 3 + column 1) is the centre and the eight
        // other slots keep the ring ingredient.
        List<Optional<Ingredient>> ingredients = new ArrayList<>(Collections.nCopies(9, Optional.of(ring)));
        ingredients.set(4, Optional.of(Ingredient.of(from)));
        this.pattern = new ShapedRecipePattern(3, 3, List.copyOf(ingredients), Optional.empty());
        // Built from the same ingredient list as the pattern, so recipe-book placement lines up
        // with matching.
        this.placement = PlacementInfo.createFromOptionals(this.pattern.ingredients());
    }

    @Override
    public boolean matches(CraftingInput craftingInput, Level level) {
        // All nine slots are filled, so only a full 3x3 grid laid out this way matches.
        return this.pattern.matches(craftingInput);
    }

    @Override
    public boolean showNotification() {
        return false;
    }

    @Override
    public String group() {
        return "tacz:ammo_storage_upgrade";
    }

    @Override
    public CraftingBookCategory category() {
        return CraftingBookCategory.MISC;
    }

    @Override
    public PlacementInfo placementInfo() {
        return placement;
    }

    @Override
    public List<RecipeDisplay> display() {
        // Each pattern slot becomes a slot display, with an empty display for any absent slot; the
        // crafting table is shown as the station.
        return List.of(new ShapedCraftingRecipeDisplay(3, 3, this.pattern.ingredients().stream().map(ingredient -> ingredient.map(Ingredient::display).orElse(SlotDisplay.Empty.INSTANCE)).toList(), new SlotDisplay.ItemSlotDisplay(this.to), new SlotDisplay.ItemSlotDisplay(Items.CRAFTING_TABLE)));
    }

    @Override
    public ItemStack assemble(CraftingInput craftingInput) {
        ItemStack result = new ItemStack(this.to);
        // 中心格为待升级的箱子
        ItemStack original = craftingInput.getItem(4);
        // 保留中心箱的自定义数据、方块实体数据与名称
        result.copyFrom(DataComponents.CUSTOM_DATA, original);
        // The result starts with the target item's default components, so only these three are
        // carried over from the old box.
        result.copyFrom(DataComponents.BLOCK_ENTITY_DATA, original);
        result.copyFrom(DataComponents.CUSTOM_NAME, original);
        return result;
    }

    @Override
    public RecipeSerializer<AmmoStorageUpgradeRecipe> getSerializer() {
        return ModRecipe.AMMO_STORAGE_UPGRADE;
    }

    public static RecipeSerializer<AmmoStorageUpgradeRecipe> serializer() {
        // A missing "diamond" field defaults to false, giving the gold upgrade; the network form
        // is a single boolean.
        return new RecipeSerializer<>(
                Codec.BOOL.optionalFieldOf("diamond", false)
                        .xmap(AmmoStorageUpgradeRecipe::new, recipe -> recipe.diamond),
                StreamCodec.of(
                        (RegistryFriendlyByteBuf buf, AmmoStorageUpgradeRecipe recipe) -> buf.writeBoolean(recipe.diamond),
                        buf -> new AmmoStorageUpgradeRecipe(buf.readBoolean())
                )
        );
    }
}
