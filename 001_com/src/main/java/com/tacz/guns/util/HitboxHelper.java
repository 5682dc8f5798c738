package com.tacz.guns.util;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/** The hit boxes that gun aiming tests against. */
public final class HitboxHelper {
    private HitboxHelper() {
    }

    /** The entity's box as the observing player sees it: where the entity stands now on the observer's side. */
    public static AABB getFixedBoundingBox(Entity entity, Player observer) {
        return entity.getBoundingBox();
    }
}
