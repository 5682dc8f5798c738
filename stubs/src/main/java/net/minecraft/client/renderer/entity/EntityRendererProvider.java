// Stand-in for Minecraft's EntityRendererProvider: makes the renderer of an entity type once the
// renderer context is ready.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    class Context {
    }
}
