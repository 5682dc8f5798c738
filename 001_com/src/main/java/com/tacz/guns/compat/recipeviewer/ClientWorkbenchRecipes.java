/*
 * Turns the client's cached table recipes into viewer recipes and assigns them to each cached
 * workbench block by tab and by that block's permission. Recipes are built once, so the same
 * instance may be listed under several workbenches.
 */
package com.tacz.guns.compat.recipeviewer;

import com.tacz.guns.GunMod;
import com.tacz.guns.crafting.GunSmithTableRecipe;
import com.tacz.guns.resource.index.CommonBlockIndex;
import com.tacz.guns.resource.network.CommonNetworkCache;
import com.tacz.guns.resource.pojo.data.block.TabConfig;
import com.tacz.guns.resource.pojo.data.recipe.TableRecipe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.resources.Identifier;

/// Builds workbench recipes for the recipe viewer from the client's network cache.
public final class ClientWorkbenchRecipes {
    private ClientWorkbenchRecipes() {
    }

    /// Snapshots client recipes by workbench.
    ///
    /// @return recipes grouped by workbench
    public static Map<Identifier, List<GunSmithTableRecipe>> byTable() {
        CommonNetworkCache cache = CommonNetworkCache.INSTANCE;
        ArrayList<GunSmithTableRecipe> recipes = new ArrayList<>();
        for (Map.Entry<Identifier, TableRecipe> entry : cache.getAllTableRecipes()) {
            // Skip entries without a recipe or a result.
            if (entry.getValue() == null || entry.getValue().getResult() == null) {
                continue;
            }
            GunSmithTableRecipe recipe = new GunSmithTableRecipe(entry.getKey(), entry.getValue());
            // A recipe whose init throws is logged and skipped, so one bad entry does not stop the
            // rest from loading; recipes with an empty output are dropped too.
            try {
                recipe.init();
                if (!recipe.getOutput().isEmpty()) {
                    recipes.add(recipe);
                }
            } catch (RuntimeException ex) {
                GunMod.LOGGER.error("Skipping invalid workbench recipe {} in recipe viewer", entry.getKey(), ex);
            }
        }
        Map<Identifier, List<GunSmithTableRecipe>> result = new HashMap<>();
        for (Map.Entry<Identifier, CommonBlockIndex> entry : cache.getAllBlocks()) {
            CommonBlockIndex table = entry.getValue();
            Identifier id = entry.getKey();
            // The tab ids are collected into a set, so each recipe's tab is checked by lookup.
            Set<Identifier> tabs = table.recipeTabs(id).stream().map(TabConfig::id).collect(Collectors.toSet());
            // Every cached block gets an entry, possibly an empty list; a recipe is kept only if
            // its tab is one of this block's tabs and the block allows its id.
            result.put(id, recipes.stream()
                    .filter(r -> tabs.contains(r.getTab()) && table.allowsRecipe(id, r.getId()))
                    .toList());
        }
        return result;
    }
}
