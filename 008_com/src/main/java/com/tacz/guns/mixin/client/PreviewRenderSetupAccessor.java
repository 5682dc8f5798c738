package com.tacz.guns.mixin.client;

import java.util.Map;

import net.minecraft.client.renderer.rendertype.RenderSetup;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads the textures map of a RenderSetup, with values left untyped.
 */
@Mixin(RenderSetup.class)
public interface PreviewRenderSetupAccessor {
    @Accessor("textures")
    Map<String, ?> tacz$previewTextures();
}
