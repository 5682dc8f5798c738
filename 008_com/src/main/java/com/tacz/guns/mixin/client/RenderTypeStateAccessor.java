package com.tacz.guns.mixin.client;

import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads the state field of a RenderType as its RenderSetup.
 */
@Mixin(RenderType.class)
public interface RenderTypeStateAccessor {
    @Accessor("state")
    RenderSetup tacz$renderSetup();
}
