package com.tacz.guns.resource.index;

import com.google.common.base.Preconditions;
import com.tacz.guns.api.DefaultAssets;
import com.tacz.guns.resource.CommonAssetsManager;
import com.tacz.guns.resource.pojo.BlockIndexPOJO;
import com.tacz.guns.resource.pojo.data.block.BlockData;
import com.tacz.guns.resource.pojo.data.block.TabConfig;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;

/**
 * Validated view of one workbench block index entry with its data: its tabs and recipe filter.
 */
public class CommonBlockIndex {
    private BlockIndexPOJO pojo;
    private BlockData data;

    private CommonBlockIndex() {
    }

    public static CommonBlockIndex getInstance(BlockIndexPOJO pojo) throws IllegalArgumentException {
        CommonBlockIndex index = new CommonBlockIndex();
        Preconditions.checkArgument(pojo != null, "index object file is empty");
        Preconditions.checkArgument(pojo.getData() != null, "index object missing pojoData field");
        BlockData data = CommonAssetsManager.get().getBlockData(pojo.getData());
        Preconditions.checkArgument(data != null, "there is no corresponding data file");
        index.pojo = pojo;
        index.data = data;
        return index;
    }

    public BlockIndexPOJO getPojo() {
        return pojo;
    }

    /** The block item of the block the index names; null when that is no registered block item. */
    public BlockItem getBlock() {
        Identifier id = pojo.getId() == null ? DefaultAssets.DEFAULT_BLOCK_ID : pojo.getId();
        return BuiltInRegistries.ITEM.getValue(id) instanceof BlockItem item ? item : null;
    }

    /** The tabs the block with this id shows. */
    public List<TabConfig> recipeTabs(Identifier blockId) {
        return data.getTabs();
    }

    /** Whether the block with this id offers the recipe. */
    public boolean allowsRecipe(Identifier blockId, Identifier recipeId) {
        return data.allows(recipeId);
    }
}
