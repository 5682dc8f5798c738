package com.tacz.guns.client.renderer.entity;

import com.tacz.guns.entity.EntityKineticBullet;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

/** The renderer of the kinetic bullet: the bullet itself is not drawn (its hit and muzzle effects are). */
public class EntityBulletRenderer extends EntityRenderer<EntityKineticBullet, EntityRenderState> {
    public EntityBulletRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public EntityRenderState createRenderState() {
        return new EntityRenderState();
    }
}
