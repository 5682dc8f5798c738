/*
 * Exposes the RenderSetup held in RenderType's private state field, whose textures map the setup
 * accessor can then read.
 */
package com.tacz.guns.mixin.client;

import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(RenderType.class)
public interface ThermalRenderTypeAccessor {
    @Accessor("state")
    RenderSetup tacz$thermalSetup();
}
