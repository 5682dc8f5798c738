/*
 * After TextureAtlas.upload finishes, hands the atlas to ClientHooks.onTextureStitchedPost.
 */
package com.tacz.guns.mixin.client;

import cn.syvenia.tacz.util.forge.ClientHooks;

import net.minecraft.client.renderer.texture.TextureAtlas;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Posts each stitched atlas to TextureStitchEvent.POST once its sprites are uploaded. */
@Mixin(TextureAtlas.class)
public abstract class TextureAtlasMixin {
    /**
     * TAIL of upload, so every sprite of this atlas is already uploaded when listeners see it.
     */
    @Inject(method = "upload", at = @At("TAIL"))
    private void tacz$postStitched(CallbackInfo ci) {
        ClientHooks.onTextureStitchedPost((TextureAtlas) (Object) this);
    }
}
