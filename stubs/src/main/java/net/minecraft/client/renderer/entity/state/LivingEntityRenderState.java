// Stand-in for Minecraft's LivingEntityRenderState: a living entity as extracted for one frame.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.EntityType;

public class LivingEntityRenderState extends EntityRenderState {
    public EntityType<?> entityType;
    public float eyeHeight;
}
