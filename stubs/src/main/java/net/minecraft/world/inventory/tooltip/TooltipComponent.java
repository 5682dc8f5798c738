// Stand-in for Minecraft's TooltipComponent: data an item hands to a client tooltip image.
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}
