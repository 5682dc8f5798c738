/*
 * Mixin interface on StairBlock that declares no accessors or invokers.
 */
package com.tacz.guns.mixin.client;

import net.minecraft.world.level.block.StairBlock;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(StairBlock.class)
public interface StairBlockAccessor {
}
