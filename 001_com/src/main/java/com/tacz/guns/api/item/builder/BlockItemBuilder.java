/*
 * Makes a one-item stack of the given block item; GunSmithTableBlockB uses it for its drop,
 * passing the id its block entity holds.
 */
package com.tacz.guns.api.item.builder;

import com.tacz.guns.api.DefaultAssets;
import com.tacz.guns.api.item.nbt.BlockItemDataAccessor;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;

/**
 * A stack of a gun pack block item; the id is stored when the item keeps one.
 */
public final class BlockItemBuilder {
    private final BlockItem blockItem;
    /**
     * No setter exists for the count, so every built stack holds one item.
     */
    private int count = 1;
    private Identifier blockId = DefaultAssets.DEFAULT_BLOCK_ID;

    private BlockItemBuilder(BlockItem blockItem) {
        this.blockItem = blockItem;
    }

    public static BlockItemBuilder create(BlockItem blockItem) {
        return new BlockItemBuilder(blockItem);
    }

    public BlockItemBuilder setId(Identifier id) {
        this.blockId = id;
        return this;
    }

    public ItemStack build() {
        ItemStack block = new ItemStack(blockItem, count);
        // Items that keep no id get a plain stack, and the id set on the builder is then ignored.
        if (blockItem instanceof BlockItemDataAccessor accessor) {
            accessor.setBlockId(block, blockId);
        }
        return block;
    }
}
