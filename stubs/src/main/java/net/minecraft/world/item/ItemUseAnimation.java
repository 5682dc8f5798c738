// Stand-in for Minecraft's ItemUseAnimation.
package net.minecraft.world.item;

public enum ItemUseAnimation {
    NONE, EAT, DRINK, BLOCK, BOW, SPEAR, CROSSBOW, SPYGLASS, TOOT_HORN, BRUSH, BUNDLE
}
