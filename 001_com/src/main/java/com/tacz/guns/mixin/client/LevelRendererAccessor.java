/*
 * Exposes LevelRenderer's private submitNodeStorage through a getter generated by Mixin. Callers
 * cast the level renderer to this interface.
 */
package com.tacz.guns.mixin.client;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeStorage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(LevelRenderer.class)
public interface LevelRendererAccessor {
    @Accessor("submitNodeStorage")
    SubmitNodeStorage tacz$getSubmitNodeStorage();
}
