package com.tacz.guns.api.entity;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.gun.AbstractGunItem;
import com.tacz.guns.resource.modifier.AttachmentCacheProperty;
import com.tacz.guns.resource.modifier.AttachmentPropertyManager;
import com.tacz.guns.util.GunAmmoUnloadHelper;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The gun state the game keeps for each living entity while it exists. Every action starts idle:
 * no cool-down, no bolting, no aiming, no sprint.
 */
final class LivingEntityOperator implements IGunOperator {
    private static final Map<LivingEntity, LivingEntityOperator> OPERATORS = new WeakHashMap<>();
    private final LivingEntity entity;
    long shootCoolDown;
    long drawCoolDown;
    long meleeCoolDown;
    boolean bolting;
    float aimingProgress;
    float sprintTime;

    private LivingEntityOperator(LivingEntity entity) {
        this.entity = entity;
    }

    static synchronized LivingEntityOperator of(LivingEntity entity) {
        return OPERATORS.computeIfAbsent(entity, LivingEntityOperator::new);
    }

    @Override
    public boolean needCheckAmmo() {
        return !(entity instanceof Player player && player.isCreative());
    }

    @Override
    public long getSynShootCoolDown() {
        return shootCoolDown;
    }

    @Override
    public long getSynDrawCoolDown() {
        return drawCoolDown;
    }

    @Override
    public long getSynMeleeCoolDown() {
        return meleeCoolDown;
    }

    @Override
    public boolean getSynIsBolting() {
        return bolting;
    }

    @Override
    public float getSynAimingProgress() {
        return aimingProgress;
    }

    @Override
    public float getSynSprintTime() {
        return sprintTime;
    }

    @Override
    public void unloadAmmo() {
        ItemStack stack = entity.getMainHandItem();
        if (stack.getItem() instanceof AbstractGunItem gun) {
            TimelessAPI.getCommonGunIndex(gun.getGunId(stack))
                    .ifPresent(index -> GunAmmoUnloadHelper.unloadAmmo(entity, stack, gun, index, true, -1));
        }
    }

    @Override
    public AttachmentCacheProperty getCacheProperty() {
        return AttachmentPropertyManager.getCacheProperty(entity);
    }
}
