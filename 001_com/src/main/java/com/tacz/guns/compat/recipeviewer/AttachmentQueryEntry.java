package com.tacz.guns.compat.recipeviewer;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * One attachment with the guns of one gun tab that accept it, for the recipe viewer.
 */
public class AttachmentQueryEntry {
    private final ItemStack attachmentStack;
    private final List<ItemStack> allowGunStacks;

    AttachmentQueryEntry(ItemStack attachmentStack, List<ItemStack> allowGunStacks) {
        this.attachmentStack = attachmentStack;
        this.allowGunStacks = List.copyOf(allowGunStacks);
    }

    public ItemStack getAttachmentStack() {
        return attachmentStack;
    }

    public List<ItemStack> getAllowGunStacks() {
        return allowGunStacks;
    }
}
