/*
 * Appends the reload listeners that EventHooks.onResourceReload returns, built from these
 * resources and their full registries, to the list of ReloadableServerResources.listeners.
 */
package com.tacz.guns.mixin.common;

import cn.syvenia.tacz.util.forge.EventHooks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.ReloadableServerRegistries;
import net.minecraft.server.ReloadableServerResources;
import net.minecraft.server.packs.resources.PreparableReloadListener;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Adds the listeners of AddReloadListenerEvent to each data reload (EventHooks.onResourceReload). */
@Mixin(ReloadableServerResources.class)
public abstract class ReloadableServerResourcesMixin {
    /**
     * The full registries of these resources, passed to EventHooks so the added listeners can use
     * them.
     */
    @Shadow
    public abstract ReloadableServerRegistries.Holder fullRegistries();

    @Inject(method = "listeners", at = @At("RETURN"), cancellable = true)
    private void tacz$addReloadListeners(CallbackInfoReturnable<List<PreparableReloadListener>> cir) {
        // Copied into an ArrayList so the extra listeners can be appended whatever kind of list
        // the vanilla method returned.
        List<PreparableReloadListener> listeners = new ArrayList<>(cir.getReturnValue());
        // Added after the vanilla listeners, keeping their order ahead of the mod's.
        listeners.addAll(EventHooks.onResourceReload((ReloadableServerResources) (Object) this, fullRegistries().get()));
        cir.setReturnValue(listeners);
    }
}
