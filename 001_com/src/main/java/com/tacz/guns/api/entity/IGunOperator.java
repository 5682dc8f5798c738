package com.tacz.guns.api.entity;

import com.tacz.guns.api.GunProperties;
import com.tacz.guns.resource.modifier.AttachmentCacheProperty;
import com.tacz.guns.resource.pojo.data.gun.GunData;
import com.tacz.guns.resource.pojo.data.gun.GunRecoilPushData;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * A living entity as a gun user: whether it needs ammo, and the state of its gun actions as the
 * server last synced it. The local player's client runs the same draw, melee and aim rules on its
 * own copy of the player when it sends them, so its synced state matches the server's.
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

    /**
     * The entity took this item in its main hand: its attachment cache is worked out for it, and a
     * gun's draw time starts the draw cool-down.
     */
    void draw(ItemStack stack);

    /** A melee attack with the held gun: starts its melee cool-down unless one is running. */
    void melee();

    /** Starts or stops aiming; the progress moves over the held gun's aim time. */
    void aim(boolean isAim);

    /** The held gun's properties with its attachments applied, null until they are worked out. */
    @Nullable
    AttachmentCacheProperty getCacheProperty();

    /**
     * A shot pushes the shooter back along its look: by the recoil push of its attachment cache,
     * else of the gun's data, for its stance and the one round a shot fires.
     */
    static double getRecoilPushStrength(LivingEntity shooter, GunData data, boolean crawling) {
        AttachmentCacheProperty cache = fromLivingEntity(shooter).getCacheProperty();
        GunRecoilPushData push = cache == null ? data.getRecoilPushData()
                : cache.getCacheOrDefault(GunProperties.RECOIL_PUSH, data.getRecoilPushData());
        return push == null ? 0 : push.getFinalStrength(shooter.onGround(), shooter.isShiftKeyDown(), crawling, 1);
    }

    static void recoilPush(LivingEntity shooter, GunData data, boolean crawling) {
        double strength = getRecoilPushStrength(shooter, data, crawling);
        shooter.setDeltaMovement(shooter.getDeltaMovement().subtract(shooter.getViewVector(1.0F).scale(strength)));
    }
}
