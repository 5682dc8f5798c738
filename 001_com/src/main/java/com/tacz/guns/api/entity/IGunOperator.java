package com.tacz.guns.api.entity;

import com.tacz.guns.resource.modifier.AttachmentCacheProperty;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;

/**
 * A living entity as a gun user: whether it needs ammo, and the state of its gun actions as the
 * server last synced it.
 */
public interface IGunOperator {
    static IGunOperator fromLivingEntity(LivingEntity entity) {
        return entity instanceof IGunOperator operator ? operator : LivingEntityOperator.of(entity);
    }

    /** False for a player in creative mode, who fires and unloads without ammo items. */
    boolean needCheckAmmo();

    long getSynShootCoolDown();

    long getSynDrawCoolDown();

    long getSynMeleeCoolDown();

    boolean getSynIsBolting();

    float getSynAimingProgress();

    float getSynSprintTime();

    ReloadState getSynReloadState();

    /** Fires the held gun along the pitch and yaw; false when it can't fire now (cool-down, no round). */
    boolean shoot(float pitch, float yaw);

    /** Fills the held gun's magazine from the ammo the entity carries. */
    void reload();

    /** Switches the held gun to its next fire mode. */
    void fireSelect();

    /** Unloads the gun in the main hand, magazine and chamber, giving the rounds back. */
    void unloadAmmo();

    /** The held gun's properties with its attachments applied, null until they are worked out. */
    @Nullable
    AttachmentCacheProperty getCacheProperty();
}
