/*
 * Declares how an item stack reads and stores a bound block identifier, where the setter accepts
 * null.
 */
package com.tacz.guns.api.item;

import javax.annotation.Nullable;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public interface IBlock {

    /**
     * 获取绑定的方块
     */
    Identifier getBlockId(ItemStack stack);

    void setBlockId(ItemStack stack, @Nullable Identifier blockID);

}
