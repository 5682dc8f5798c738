package com.tacz.guns.resource.pojo.data.block;

import net.minecraft.resources.Identifier;

/**
 * One tab of a workbench's recipe list.
 */
public record TabConfig(Identifier id) {
}
