/*
 * Exposes RenderSetup's private textures map. Its value type is a wildcard, so callers must cast
 * the entries themselves.
 */
package com.tacz.guns.mixin.client;

import java.util.Map;

import net.minecraft.client.renderer.rendertype.RenderSetup;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(RenderSetup.class)
public interface ThermalRenderSetupAccessor {
    @Accessor("textures")
    Map<String, ?> tacz$thermalTextures();
}
