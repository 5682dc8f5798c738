/*
 * Implements the client platform hook by enabling stencil on the given render target directly.
 */
package com.tacz.guns.forge.platform;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.tacz.guns.platform.ClientPlatform;

public final class ForgeClientPlatform implements ClientPlatform {
    @Override
    public void enableStencil(RenderTarget framebuffer) {
        framebuffer.enableStencil();
    }
}
