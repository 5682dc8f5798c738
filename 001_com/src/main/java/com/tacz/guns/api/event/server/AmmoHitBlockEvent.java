/*
 * Reports a bullet's block hit on the server to listeners. The hit code builds the event from the
 * level, the hit result, the struck block state and the bullet, then calls EVENT's invoker. Each
 * Callback reads those four values back through the getters.
 */
package com.tacz.guns.api.event.server;

import com.tacz.guns.entity.EntityKineticBullet;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A bullet hit a block on the server.
 */
public class AmmoHitBlockEvent {
    /**
     * Every registered listener receives the same event object in turn; the event has no cancel
     * flag, so no listener can stop the ones after it.
     */
    public static final Event<Callback> EVENT = EventFactory.createArrayBacked(Callback.class, listeners -> event -> {
        for (Callback listener : listeners) {
            listener.onAmmoHitBlock(event);
        }
    });

    private final Level level;
    private final BlockHitResult hitResult;
    private final BlockState state;
    private final EntityKineticBullet ammo;

    public AmmoHitBlockEvent(Level level, BlockHitResult hitResult, BlockState state, EntityKineticBullet ammo) {
        this.level = level;
        this.hitResult = hitResult;
        this.state = state;
        this.ammo = ammo;
    }

    public Level getLevel() {
        return level;
    }

    public BlockHitResult getHitResult() {
        return hitResult;
    }

    public BlockState getState() {
        return state;
    }

    public EntityKineticBullet getAmmo() {
        return ammo;
    }

    @FunctionalInterface
    public interface Callback {
        void onAmmoHitBlock(AmmoHitBlockEvent event);
    }
}
