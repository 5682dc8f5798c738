package com.tacz.guns.inventory;

import com.tacz.guns.GunMod;
import com.tacz.guns.block.entity.GunSmithTableBlockEntity;
import com.tacz.guns.crafting.GunSmithTableRecipe;
import com.tacz.guns.crafting.MaterialAllocation;
import com.tacz.guns.resource.CommonAssetsManager;
import com.tacz.guns.resource.index.CommonBlockIndex;
import com.tacz.guns.resource.pojo.data.block.TabConfig;
import com.tacz.guns.resource.pojo.data.recipe.TableRecipe;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The gun smith table's menu: the recipes the table (a pack workbench, by block index id) offers,
 * the one selected, and the crafting, which takes the materials from the player's inventory. It has
 * no slots. The client asks the server to craft a recipe with a menu button click whose id is the
 * recipe's index in recipes(); both sides list the same recipes in the same order.
 */
public class GunSmithTableMenu extends AbstractContainerMenu {
    public static final ExtendedMenuType<GunSmithTableMenu, Identifier> TYPE = new ExtendedMenuType<>(
            GunSmithTableMenu::new, StreamCodec.of(FriendlyByteBuf::writeIdentifier, FriendlyByteBuf::readIdentifier));

    private final Inventory playerInventory;
    private final List<GunSmithTableRecipe> recipes;
    @Nullable
    private Identifier selected;
    /** The table the menu was opened at (server side); the client's menu has none. */
    @Nullable
    private final GunSmithTableBlockEntity table;

    public GunSmithTableMenu(int containerId, Inventory playerInventory, Identifier blockId) {
        this(containerId, playerInventory, blockId, null);
    }

    public GunSmithTableMenu(int containerId, Inventory playerInventory, GunSmithTableBlockEntity table) {
        this(containerId, playerInventory, table.getId(), table);
    }

    private GunSmithTableMenu(int containerId, Inventory playerInventory, Identifier blockId, @Nullable GunSmithTableBlockEntity table) {
        super(TYPE, containerId);
        this.playerInventory = playerInventory;
        this.recipes = recipesOf(blockId);
        this.table = table;
    }

    /** The recipes the workbench offers: those in one of its tabs that its filter lets through, by id. */
    public static List<GunSmithTableRecipe> recipesOf(Identifier blockId) {
        CommonAssetsManager assets = CommonAssetsManager.get();
        CommonBlockIndex table = assets.getBlockIndex(blockId);
        if (table == null) {
            return List.of();
        }
        Set<Identifier> tabs = table.recipeTabs(blockId).stream().map(TabConfig::id).collect(Collectors.toSet());
        List<GunSmithTableRecipe> offered = new ArrayList<>();
        for (Map.Entry<Identifier, TableRecipe> entry : assets.getAllTableRecipes().entrySet()) {
            if (entry.getValue().getResult() == null || !table.allowsRecipe(blockId, entry.getKey())) {
                continue;
            }
            GunSmithTableRecipe recipe = new GunSmithTableRecipe(entry.getKey(), entry.getValue());
            try {
                recipe.init();
            } catch (RuntimeException e) {
                GunMod.LOGGER.error("Skipping invalid workbench recipe {}", entry.getKey(), e);
                continue;
            }
            if (!recipe.getOutput().isEmpty() && tabs.contains(recipe.getTab())) {
                offered.add(recipe);
            }
        }
        offered.sort(Comparator.comparing(recipe -> recipe.getId().toString()));
        return List.copyOf(offered);
    }

    public List<GunSmithTableRecipe> getRecipes() {
        return recipes;
    }

    @Nullable
    public GunSmithTableRecipe getSelectedRecipe() {
        int index = indexOf(selected);
        return index < 0 ? null : recipes.get(index);
    }

    public int indexOf(@Nullable Identifier recipeId) {
        for (int i = 0; i < recipes.size(); i++) {
            if (recipes.get(i).getId().equals(recipeId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A recipe viewer's transfer: whether this table offers the recipe; when commit is true it also
     * becomes the selected recipe.
     */
    public boolean selectFromViewer(Identifier recipeId, boolean commit) {
        if (indexOf(recipeId) < 0) {
            return false;
        }
        if (commit) {
            selected = recipeId;
        }
        return true;
    }

    /** How many of each inventory slot the recipe would use, or null when the materials are not all there. */
    @Nullable
    public static int[] plan(GunSmithTableRecipe recipe, Inventory inventory) {
        List<GunSmithTableRecipe.Input> inputs = recipe.getInputs();
        int[] demand = inputs.stream().mapToInt(GunSmithTableRecipe.Input::count).toArray();
        int[] stock = new int[inventory.getContainerSize()];
        for (int slot = 0; slot < stock.length; slot++) {
            stock[slot] = inventory.getItem(slot).getCount();
        }
        return MaterialAllocation.plan(demand, stock,
                (group, slot) -> inputs.get(group).ingredient().test(inventory.getItem(slot)));
    }

    /** Takes the materials from the player's inventory and gives the result; false when they are not all there. */
    public boolean craft(Player player, GunSmithTableRecipe recipe) {
        int[] used = plan(recipe, playerInventory);
        if (used == null) {
            return false;
        }
        for (int slot = 0; slot < used.length; slot++) {
            if (used[slot] > 0) {
                playerInventory.removeItem(slot, used[slot]);
            }
        }
        ItemStack output = recipe.getOutput().copy();
        if (!playerInventory.add(output)) {
            player.drop(output, false);
        }
        return true;
    }

    /** The client's request to craft the recipe at that index (server side). */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id < 0 || id >= recipes.size()) {
            return false;
        }
        return craft(player, recipes.get(id));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    /** A server menu while its table is still there and the player within 8 blocks of it; a client menu always. */
    @Override
    public boolean stillValid(Player player) {
        if (table == null) {
            return true;
        }
        BlockPos pos = table.getBlockPos();
        return table.getLevel() != null
                && player.level() == table.getLevel()
                && !table.isRemoved()
                && table.getLevel().getBlockEntity(pos) == table
                && player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) <= 64.0D;
    }
}
