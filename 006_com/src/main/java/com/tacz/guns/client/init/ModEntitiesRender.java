package com.tacz.guns.client.init;

import com.tacz.guns.client.renderer.entity.EntityBulletRenderer;
import com.tacz.guns.entity.EntityKineticBullet;

import net.minecraft.client.renderer.entity.EntityRenderers;

/**
 * The entity renderers; the client start registers the block entity renderers itself.
 */
public class ModEntitiesRender {
    public static void registerEntityRenderers() {
        // Each entity type must get a renderer here, or it has no client-side rendering.
        EntityRenderers.register(EntityKineticBullet.TYPE, EntityBulletRenderer::new);
    }
}
