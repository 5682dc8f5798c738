package com.tacz.guns.resource.network;

import com.tacz.guns.resource.CommonAssetsManager;
import com.tacz.guns.resource.index.CommonBlockIndex;
import com.tacz.guns.resource.pojo.data.recipe.TableRecipe;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * The client's copy of the gun pack data the server synced: the data and indexes loaded from it.
 */
public final class CommonNetworkCache {
    public static final CommonNetworkCache INSTANCE = new CommonNetworkCache();

    private volatile CommonAssetsManager assets = new CommonAssetsManager();

    private CommonNetworkCache() {
    }

    /**
     * Loads a synced cache in place of the last one. The new data is visible (to
     * CommonAssetsManager.get() on a remote client) while it loads, so indexes find their data.
     */
    public void fromNetwork(Map<DataType, Map<Identifier, String>> cache) {
        EnumMap<DataType, Map<Identifier, String>> copy = new EnumMap<>(DataType.class);
        copy.putAll(cache);
        CommonAssetsManager loaded = new CommonAssetsManager();
        this.assets = loaded;
        loaded.fromNetwork(copy);
    }

    public void clear() {
        this.assets = new CommonAssetsManager();
    }

    public CommonAssetsManager getAssets() {
        return assets;
    }

    public Iterable<Map.Entry<Identifier, CommonBlockIndex>> getAllBlocks() {
        return assets.getAllBlockIndex().entrySet();
    }

    public Iterable<Map.Entry<Identifier, TableRecipe>> getAllTableRecipes() {
        return assets.getAllTableRecipes().entrySet();
    }
}
