// Stand-in for Minecraft's ClickType: what a click on a menu slot does.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP,
    QUICK_MOVE
}
