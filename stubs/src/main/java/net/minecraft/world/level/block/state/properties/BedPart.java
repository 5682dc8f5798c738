// Stand-in for Minecraft's BedPart: the two halves of a two-block block.
package net.minecraft.world.level.block.state.properties;

public enum BedPart {
    HEAD,
    FOOT
}
