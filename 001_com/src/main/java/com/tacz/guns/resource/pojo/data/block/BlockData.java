package com.tacz.guns.resource.pojo.data.block;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * A workbench block's data file (data/blocks): its recipe tabs, and which recipes it offers. With
 * a whitelist only those recipes; a blacklist removes recipes.
 */
public class BlockData {
    @SerializedName("tabs")
    @Nullable
    private List<TabConfig> tabs;
    @SerializedName("filter")
    @Nullable
    private Filter filter;

    public List<TabConfig> getTabs() {
        return tabs == null ? List.of() : tabs;
    }

    public boolean allows(Identifier recipeId) {
        if (filter == null) {
            return true;
        }
        if (filter.whitelist != null && !filter.whitelist.isEmpty() && !filter.whitelist.contains(recipeId)) {
            return false;
        }
        return filter.blacklist == null || !filter.blacklist.contains(recipeId);
    }

    public static class Filter {
        @SerializedName("whitelist")
        @Nullable
        private List<Identifier> whitelist;
        @SerializedName("blacklist")
        @Nullable
        private List<Identifier> blacklist;
    }
}
