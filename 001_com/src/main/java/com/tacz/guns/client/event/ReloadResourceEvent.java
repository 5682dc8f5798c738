package com.tacz.guns.client.event;

import cn.syvenia.tacz.api.event.TextureStitchEvent;

import com.tacz.guns.client.resource.ClientIndexManager;

import net.minecraft.client.renderer.texture.TextureAtlas;

/** After the block atlas is stitched again (a resource reload), the client gun indexes are rebuilt. */
public final class ReloadResourceEvent {
    private ReloadResourceEvent() {
    }

    public static void onTextureStitchEventPost(TextureStitchEvent.Post event) {
        if (TextureAtlas.LOCATION_BLOCKS.equals(event.getAtlas().location())) {
            ClientIndexManager.reload();
        }
    }
}
