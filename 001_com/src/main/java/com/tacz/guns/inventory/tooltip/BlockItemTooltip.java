package com.tacz.guns.inventory.tooltip;

import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.tooltip.TooltipComponent;

/**
 * Tooltip data of a pack block item: the id of the block it places.
 */
public record BlockItemTooltip(Identifier blockId) implements TooltipComponent {
}
