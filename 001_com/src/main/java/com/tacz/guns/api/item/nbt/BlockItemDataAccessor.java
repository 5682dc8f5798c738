package com.tacz.guns.api.item.nbt;

import com.tacz.guns.api.DefaultAssets;
import com.tacz.guns.util.ItemNbtUtils;

import javax.annotation.Nullable;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Keeps the id of the pack block a block item places in the stack's custom data.
 */
public interface BlockItemDataAccessor {
    String BLOCK_ID_TAG = "BlockId";

    default Identifier getBlockId(ItemStack block) {
        return ItemNbtUtils.getTag(block).getString(BLOCK_ID_TAG).map(Identifier::tryParse).orElse(DefaultAssets.DEFAULT_BLOCK_ID);
    }

    default void setBlockId(ItemStack block, @Nullable Identifier blockId) {
        ItemNbtUtils.updateTag(block, tag -> tag.putString(BLOCK_ID_TAG, (blockId == null ? DefaultAssets.DEFAULT_BLOCK_ID : blockId).toString()));
    }
}
