/*
 * Reads the location identifier held by a texture binding inside a RenderSetup.
 */
package com.tacz.guns.mixin.client;

import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * The nested binding class is named by its binary name string, with $.
 */
@Mixin(targets = "net.minecraft.client.renderer.rendertype.RenderSetup$TextureBinding")
public interface PreviewTextureBindingAccessor {
    @Accessor("location")
    Identifier tacz$previewTexture();
}
