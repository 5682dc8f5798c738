// Stand-in for Minecraft's first-person hands and held items: the item shown in the main hand.
package net.minecraft.client.player;

import net.minecraft.world.item.ItemStack;

public class FirstPersonHandsAndItems {
    private ItemStack mainHandItem = ItemStack.EMPTY;

    public void tick() {
    }
}
