package com.tacz.guns.resource.index;

import com.google.common.base.Preconditions;
import com.tacz.guns.resource.CommonAssetsManager;
import com.tacz.guns.resource.pojo.BlockIndexPOJO;
import com.tacz.guns.resource.pojo.data.block.BlockData;
import com.tacz.guns.resource.pojo.data.block.TabConfig;

import java.util.List;

import net.minecraft.resources.Identifier;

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

    public BlockData getData() {
        return data;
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
