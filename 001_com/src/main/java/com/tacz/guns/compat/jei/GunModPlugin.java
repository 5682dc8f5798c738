/*
 * Gives JEI one workbench category per gun smith table block in the synced pack cache. tables()
 * rebuilds the table list on each call, and the category, catalyst and transfer-handler steps each
 * iterate it. Recipes come from ClientWorkbenchRecipes grouped by table instead. The four
 * registration steps meet only through tableType, so a table id must always yield the same recipe
 * type. TableCategory lays out each recipe with the result above its materials.
 */
package com.tacz.guns.compat.jei;

import com.tacz.guns.GunMod;
import com.tacz.guns.api.item.builder.BlockItemBuilder;
import com.tacz.guns.compat.recipeviewer.ClientWorkbenchRecipes;
import com.tacz.guns.crafting.GunSmithTableRecipe;
import com.tacz.guns.resource.index.CommonBlockIndex;
import com.tacz.guns.resource.network.CommonNetworkCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The JEI plugin ("jei_mod_plugin" entrypoint): one workbench category per gun smith table of the
 * synced packs, with that table's recipes and the table as its crafting station; a recipe's transfer
 * selects it in the open gun smith table.
 */
public class GunModPlugin implements IModPlugin {
    /** The recipe type of a table's workbench category. */
    public static IRecipeType<GunSmithTableRecipe> tableType(Identifier table) {
        // The table's namespace and path are joined with an underscore, because the colon of an id
        // cannot appear in a path. For example, tacz:gun_smith_table gives the path
        // gun_smith_table/tacz_gun_smith_table. Each registration step builds the type from the
        // same id, so recipes, stations and handlers attach to the category registered for that
        // table.
        return IRecipeType.create(GunMod.MOD_ID, "gun_smith_table/" + table.getNamespace() + "_" + table.getPath(), GunSmithTableRecipe.class);
    }

    @Override
    public Identifier getPluginUid() {
        return Identifier.fromNamespaceAndPath(GunMod.MOD_ID, "jei_plugin");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        // tables() leaves out a table without a block item, so such a table gets no category here,
        // no crafting station and no transfer handler.
        for (Map.Entry<Identifier, ItemStack> table : tables()) {
            registration.addRecipeCategories(new TableCategory(tableType(table.getKey()), table.getValue()));
        }
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Recipe types are rebuilt from each table id with tableType, which gives the same type
        // the categories were registered under.
        ClientWorkbenchRecipes.byTable().forEach((table, recipes) -> registration.addRecipes(tableType(table), recipes));
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        for (Map.Entry<Identifier, ItemStack> table : tables()) {
            registration.addCraftingStation(tableType(table.getKey()), table.getValue());
        }
    }

    @Override
    public void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) {
        for (Map.Entry<Identifier, ItemStack> table : tables()) {
            // Each table type gets its own transfer handler, all sharing JEI's transfer helper.
            registration.addRecipeTransferHandler(new GunSmithTableTransferHandler(tableType(table.getKey()), registration.getTransferHelper()));
        }
    }

    /** Each synced gun smith table that has a block item, with the table item of that workbench. */
    private static List<Map.Entry<Identifier, ItemStack>> tables() {
        List<Map.Entry<Identifier, ItemStack>> tables = new ArrayList<>();
        for (Map.Entry<Identifier, CommonBlockIndex> entry : CommonNetworkCache.INSTANCE.getAllBlocks()) {
            BlockItem block = entry.getValue().getBlock();
            if (block != null) {
                // The stack is built from the block item and given the table's id, so the icon and
                // title name that particular workbench rather than a plain block item.
                tables.add(Map.entry(entry.getKey(), BlockItemBuilder.create(block).setId(entry.getKey()).build()));
            }
        }
        return tables;
    }

    /** A table's recipes: the result on top, the materials in rows of nine below, each with its count. */
    private record TableCategory(IRecipeType<GunSmithTableRecipe> type, ItemStack icon) implements IRecipeCategory<GunSmithTableRecipe> {
        @Override
        public IRecipeType<GunSmithTableRecipe> getRecipeType() {
            return type;
        }

        @Override
        public Component getTitle() {
            return icon.getHoverName();
        }

        @Override
        @Nullable
        public IDrawable getIcon() {
            // The table, its crafting station, stands for the category.
            return null;
        }

        @Override
        public int getWidth() {
            // Nine slots of 18 pixels each make 162.
            return 162;
        }

        @Override
        public int getHeight() {
            // 29 pixels cover the output row and the gap below it, then three rows of 18 fit 27
            // materials, for 83 pixels in all.
            return 29 + 3 * 18;
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder, GunSmithTableRecipe recipe, IFocusGroup focuses) {
            // The output is placed at x 73; with a 16-pixel item that centres it, since 73 + 8 =
            // 81 is half of 162.
            builder.addSlot(RecipeIngredientRole.OUTPUT, 73, 5).addItemStack(recipe.getOutput());
            List<GunSmithTableRecipe.Input> inputs = recipe.getInputs();
            for (int i = 0; i < inputs.size(); i++) {
                GunSmithTableRecipe.Input input = inputs.get(i);
                // Material i goes to column i % 9 and row i / 9. For example, i = 10 lands at x 1
                // + 18 = 19 and y 29 + 18 = 47. Every item the ingredient accepts is shown with
                // the material's count, so the slot reads the amount the recipe takes.
                builder.addSlot(RecipeIngredientRole.INPUT, 1 + (i % 9) * 18, 29 + (i / 9) * 18)
                        .addItemStacks(input.ingredient().items().stream().map(item -> new ItemStack(item, input.count())).toList());
            }
        }
    }
}
