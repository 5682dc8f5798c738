// Stand-in for Minecraft's EntityRenderDispatcher: extracts an entity's render state and submits it.
// Entities are drawn by the game's renderers, which are not rebuilt; submit draws nothing.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;

public class EntityRenderDispatcher {
    public EntityRenderState extractEntity(Entity entity, float partialTick) {
        EntityRenderState state = new EntityRenderState();
        state.x = entity.getX();
        state.y = entity.getY();
        state.z = entity.getZ();
        state.boundingBoxWidth = entity.getBbWidth();
        state.boundingBoxHeight = entity.getBbHeight();
        return state;
    }

    public void submit(EntityRenderState state, CameraRenderState camera, double x, double y, double z,
                       PoseStack pose, SubmitNodeCollector collector) {
    }
}
