/*
 * Accessor interface that exposes GameRenderer's private hudProjection and fogRenderer fields
 * through getters generated by Mixin.
 */
package com.tacz.guns.mixin.client;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.Projection;
import net.minecraft.client.renderer.fog.FogRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(GameRenderer.class)
public interface GameRendererProjectionAccessor {
    @Accessor("hudProjection")
    Projection tacz$getHudProjection();

    @Accessor("fogRenderer")
    FogRenderer tacz$getFogRenderer();
}
