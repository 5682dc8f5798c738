// Stand-in for Minecraft's EntityRenderDispatcher: extracts an entity's render state and submits it.
// Entities are drawn by the game's renderers, which are not rebuilt: a living entity's body is
// submitted as a model of no cubes with the entity cutout of its type's texture.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class EntityRenderDispatcher {
    private static final Model<LivingEntityRenderState> BODY = new Model<>() {
    };

    public EntityRenderState extractEntity(Entity entity, float partialTick) {
        EntityRenderState state = entity instanceof LivingEntity ? new LivingEntityRenderState() : new EntityRenderState();
        state.x = entity.getX();
        state.y = entity.getY();
        state.z = entity.getZ();
        state.boundingBoxWidth = entity.getBbWidth();
        state.boundingBoxHeight = entity.getBbHeight();
        if (state instanceof LivingEntityRenderState living) {
            living.entityType = entity.getType();
            living.eyeHeight = entity.getEyeHeight();
        }
        // The mods' entity mixin reads the state once extracted (the host in its place).
        host.GameHost.entityExtracted(entity, state);
        return state;
    }

    public void submit(EntityRenderState state, CameraRenderState camera, double x, double y, double z,
                       PoseStack pose, SubmitNodeCollector collector) {
        // The mods' entity mixin wraps the submit (the host in its place).
        host.GameHost.entitySubmit(state, () -> {
            if (state instanceof LivingEntityRenderState living) {
                Identifier type = BuiltInRegistries.ENTITY_TYPE.getKey(living.entityType);
                pose.pushPose();
                pose.translate(x, y, z);
                collector.submitModel(BODY, living, pose, RenderTypes.entityCutout(
                        Identifier.fromNamespaceAndPath(type.getNamespace(), "textures/entity/" + type.getPath() + ".png")),
                        state.lightCoords, OverlayTexture.NO_OVERLAY, -1);
                pose.popPose();
            }
        });
    }
}
