/*
 * Gives read access to a RenderSetup's textures map, keyed by name.
 */
package com.tacz.guns.mixin.client;

import java.util.Map;

import net.minecraft.client.renderer.rendertype.RenderSetup;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(RenderSetup.class)
public interface RenderSetupTextureAccessor {
    /**
     * The values come back as a wildcard type, so callers must inspect or cast them.
     */
    @Accessor("textures")
    Map<String, ?> tacz$textures();
}
