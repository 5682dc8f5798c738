/*
 * Keeps per-entity gun state for the operator that IGunOperator.fromLivingEntity falls back to,
 * and runs the shoot, reload, fire-mode, unload, draw, melee and aim actions against the stack in
 * the entity's main hand. of() hands out one operator per entity from a shared weak map. Actions
 * store start or end times in the fields, and the getSyn getters turn those into remaining
 * cool-downs and progress against the wall clock, so this class needs no per-tick update. Shoot
 * and reload read the gun data through TimelessAPI, take rounds from the gun or from carried ammo,
 * then post the server-side event and notify clients.
 */
package com.tacz.guns.api.entity;

import cn.syvenia.tacz.api.LogicalSide;
import cn.syvenia.tacz.util.itemhandler.IItemHandler;
import cn.syvenia.tacz.util.itemhandler.ItemHandlerHelper;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.event.common.GunFinishReloadEvent;
import com.tacz.guns.api.event.common.GunFirePostEvent;
import com.tacz.guns.api.item.IAmmo;
import com.tacz.guns.api.item.IAmmoBox;
import com.tacz.guns.api.item.gun.AbstractGunItem;
import com.tacz.guns.api.item.gun.FireMode;
import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.network.message.event.ServerMessageGunActionPost;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.data.gun.Bolt;
import com.tacz.guns.resource.pojo.data.gun.GunData;
import com.tacz.guns.resource.modifier.AttachmentCacheProperty;
import com.tacz.guns.resource.modifier.AttachmentPropertyManager;
import com.tacz.guns.util.GunAmmoUnloadHelper;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The gun state the game keeps for each living entity while it exists. Every action starts idle:
 * no cool-down, no bolting, no aiming, no sprint. Cool-downs and aiming progress are worked out
 * from the time they started when read.
 */
final class LivingEntityOperator implements IGunOperator {
    /**
     * One operator per entity; the map is only read or changed inside the synchronized of(), so
     * concurrent lookups can't create two operators for one entity.
     */
    private static final Map<LivingEntity, LivingEntityOperator> OPERATORS = new WeakHashMap<>();
    private final LivingEntity entity;
    /** When the draw and melee cool-downs end (millis). */
    long drawEndTime;
    long meleeEndTime;
    boolean bolting;
    boolean aiming;
    /** The aiming progress when aiming last started or stopped, and when that was (millis). */
    float aimingProgress;
    long aimTimestamp;
    float sprintTime;
    final ReloadState reloadState = new ReloadState();
    /** When the last shot was fired (millis), -1 before the first. */
    long lastShootTime = -1;

    private LivingEntityOperator(LivingEntity entity) {
        this.entity = entity;
    }

    static synchronized LivingEntityOperator of(LivingEntity entity) {
        // An operator holds its entity, so the weak keys alone never let one go: a removed entity's goes when another comes.
        if (!OPERATORS.containsKey(entity)) {
            // The sweep runs only when an entity is seen for the first time, so repeat lookups
            // stay a single hash probe.
            OPERATORS.keySet().removeIf(LivingEntity::isRemoved);
        }
        return OPERATORS.computeIfAbsent(entity, LivingEntityOperator::new);
    }

    @Override
    public boolean needCheckAmmo() {
        return !(entity instanceof Player player && player.isCreative());
    }

    @Override
    public long getSynShootCoolDown() {
        // Before the first shot there is no interval to wait out.
        if (lastShootTime < 0) {
            return 0;
        }
        long now = System.currentTimeMillis();
        // The held gun's shoot interval minus the time since the last shot, floored at 0: an
        // interval of 100 ms and a shot 30 ms ago give 70. Holding a non-gun gives 0.
        return Math.max(0, heldGunData().map(d -> lastShootTime + d.getShootInterval() - now).orElse(0L));
    }

    @Override
    public long getSynDrawCoolDown() {
        // End time minus now, floored at 0, so an elapsed or never-set end time reads as no
        // cool-down.
        return Math.max(0, drawEndTime - System.currentTimeMillis());
    }

    @Override
    public long getSynMeleeCoolDown() {
        return Math.max(0, meleeEndTime - System.currentTimeMillis());
    }

    @Override
    public boolean getSynIsBolting() {
        return bolting;
    }

    @Override
    public float getSynAimingProgress() {
        // Progress moves linearly from the value aim() saved at aimTimestamp, up while aiming and
        // down otherwise, and is clamped to 0..1. An aim time of 200 ms, a saved 0.25 and 100 ms
        // of aiming give 0.25 + 0.5 = 0.75. With no gun or a non-positive aim time the step is 1,
        // so progress snaps to 0 or 1.
        long aimTime = heldGunData().map(GunData::getAimTimeMillis).orElse(0L);
        float step = aimTime <= 0 ? 1.0F : (System.currentTimeMillis() - aimTimestamp) / (float) aimTime;
        return Mth.clamp(aimingProgress + (aiming ? step : -step), 0.0F, 1.0F);
    }

    @Override
    public float getSynSprintTime() {
        return sprintTime;
    }

    @Override
    public ReloadState getSynReloadState() {
        return reloadState;
    }

    @Override
    public boolean shoot(float pitch, float yaw) {
        ItemStack stack = entity.getMainHandItem();
        // Only a gun in the main hand, on a server level, can fire; anywhere else this returns
        // false.
        if (!(stack.getItem() instanceof AbstractGunItem gun) || !(entity.level() instanceof ServerLevel level)) {
            return false;
        }
        CommonGunIndex index = TimelessAPI.getCommonGunIndex(gun.getGunId(stack)).orElse(null);
        long now = System.currentTimeMillis();
        // Rejects the shot when the gun id has no index, while the draw cool-down runs, or while
        // the last shot's interval hasn't passed. The interval check uses the gun in hand now,
        // whichever gun fired last.
        if (index == null || getSynDrawCoolDown() > 0
                || (lastShootTime >= 0 && now - lastShootTime < index.getGunData().getShootInterval())) {
            return false;
        }
        GunData data = index.getGunData();
        // Creative players and infinite-reload guns fire without using a round; otherwise a failed
        // takeRound stops the shot before any state changes.
        if (needCheckAmmo() && !data.getReloadData().isInfinite() && !takeRound(gun, stack, data)) {
            return false;
        }
        // The interval starts only once a round was actually taken, so a dry attempt doesn't delay
        // the next one.
        lastShootTime = now;
        level.addFreshEntity(new EntityKineticBullet(level, entity, data.getAmmoId(), gun.getGunId(stack), gun.getGunDisplayId(stack),
                data.getBulletData(), pitch, yaw));
        // A player's movement is its client's: the local player pushes itself (LocalPlayerGunOperator).
        if (!(entity instanceof Player)) {
            IGunOperator.recoilPush(entity, data, false);
        }
        // The event and the client notice come after the bullet entity is added, so listeners see
        // a shot that has already happened.
        GunFirePostEvent.EVENT.invoker().post(new GunFirePostEvent(entity, stack, LogicalSide.SERVER));
        ServerMessageGunActionPost.notifyClients(ServerMessageGunActionPost.Kind.FIRE, entity, stack);
        return true;
    }

    /** Takes the round to fire: the chambered one (then the next is chambered), else one from the magazine or inventory. */
    private boolean takeRound(AbstractGunItem gun, ItemStack stack, GunData data) {
        // Guns fed from the inventory use one carried round per shot, with no magazine or chamber
        // involved.
        if (gun.useInventoryAmmo(stack)) {
            return takeAmmo(stack, 1) == 1;
        }
        int count = gun.getCurrentAmmoCount(stack);
        // Closed bolt with a round chambered: that round fires, and the magazine's next round
        // moves into the chamber if there is one. A count of 5 leaves the barrel loaded and 4 in
        // the magazine; a count of 0 leaves the barrel empty and 0.
        if (data.getBolt() != Bolt.OPEN_BOLT && gun.hasBulletInBarrel(stack)) {
            gun.setBulletInBarrel(stack, count > 0);
            gun.setCurrentAmmoCount(stack, Math.max(0, count - 1));
            return true;
        }
        // Open bolt, or nothing chambered: the round comes from the magazine, and an empty
        // magazine can't fire.
        if (count <= 0) {
            return false;
        }
        gun.setCurrentAmmoCount(stack, count - 1);
        return true;
    }

    @Override
    public void reload() {
        ItemStack stack = entity.getMainHandItem();
        // Inventory-fed guns have no magazine to fill, so reload does nothing for them.
        if (!(stack.getItem() instanceof AbstractGunItem gun) || gun.useInventoryAmmo(stack)) {
            return;
        }
        CommonGunIndex index = TimelessAPI.getCommonGunIndex(gun.getGunId(stack)).orElse(null);
        if (index == null) {
            return;
        }
        int current = Math.max(0, gun.getCurrentAmmoCount(stack));
        // Rounds to add are capacity minus the current count, with a negative count read as 0; a
        // capacity of 30 with 12 loaded needs 18.
        int need = index.getGunData().getAmmoAmount() - current;
        if (need <= 0) {
            return;
        }
        // Creative players and infinite-reload guns get the whole need without taking items.
        // Otherwise only what the inventory gave is added, so finding 10 of the 18 leaves 22
        // loaded.
        int loaded = needCheckAmmo() && !index.getGunData().getReloadData().isInfinite() ? takeAmmo(stack, need) : need;
        if (loaded <= 0) {
            // Nothing loaded means no count change, no event and no client notice.
            return;
        }
        gun.setCurrentAmmoCount(stack, current + loaded);
        GunFinishReloadEvent.EVENT.invoker().post(new GunFinishReloadEvent(entity, stack, LogicalSide.SERVER));
        ServerMessageGunActionPost.notifyClients(ServerMessageGunActionPost.Kind.FINISH_RELOAD, entity, stack);
    }

    /** Takes up to count rounds for the gun from the ammo items and boxes the entity carries; returns how many. */
    private int takeAmmo(ItemStack gunStack, int count) {
        // An entity without an item handler yields 0 rounds. The loop also stops as soon as count
        // rounds are taken.
        IItemHandler inventory = ItemHandlerHelper.getItemHandler(entity).orElse(null);
        int taken = 0;
        for (int slot = 0; inventory != null && slot < inventory.getSlots() && taken < count; slot++) {
            ItemStack stack = inventory.getStackInSlot(slot);
            if (stack.getItem() instanceof IAmmo ammo && ammo.isAmmoOfGun(gunStack, stack)) {
                // Loose ammo is extracted from the slot itself, up to what is still missing.
                taken += inventory.extractItem(slot, count - taken, false).getCount();
            } else if (stack.getItem() instanceof IAmmoBox box && box.isAmmoBoxOfGun(gunStack, stack)) {
                if (box.isCreative(stack) || box.isAllTypeCreative(stack)) {
                    // A creative box supplies the whole request at once, whatever earlier slots
                    // already gave.
                    return count;
                }
                // A box gives up to what is still missing and never more than its own count, with
                // a negative count treated as 0.
                int fromBox = Math.min(count - taken, Math.max(0, box.getAmmoCount(stack)));
                box.setAmmoCount(stack, box.getAmmoCount(stack) - fromBox);
                taken += fromBox;
            }
        }
        return taken;
    }

    @Override
    public void fireSelect() {
        ItemStack stack = entity.getMainHandItem();
        if (stack.getItem() instanceof AbstractGunItem gun) {
            TimelessAPI.getCommonGunIndex(gun.getGunId(stack)).ifPresent(index -> {
                List<FireMode> modes = index.getGunData().getFireModeSet();
                if (!modes.isEmpty()) {
                    // Steps to the next mode in the gun data's list and wraps around: modes [A, B]
                    // with B current go to A. A current mode not in the list has index -1, so it
                    // moves to the first mode.
                    gun.setFireMode(stack, modes.get((modes.indexOf(gun.getFireMode(stack)) + 1) % modes.size()));
                }
            });
        }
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
    public void draw(ItemStack stack) {
        AttachmentPropertyManager.postChangeEvent(entity, stack);
        // Draw time comes from the drawn stack, not the hand. A non-gun stack sets the end to now,
        // which clears any running draw cool-down.
        drawEndTime = System.currentTimeMillis() + gunData(stack).map(GunData::getDrawTimeMillis).orElse(0L);
    }

    @Override
    public void melee() {
        // A running melee cool-down is left alone rather than restarted. Holding a non-gun starts
        // a zero-length cool-down.
        if (getSynMeleeCoolDown() <= 0) {
            meleeEndTime = System.currentTimeMillis() + heldGunData().map(GunData::getMeleeCooldownMillis).orElse(0L);
        }
    }

    @Override
    public void aim(boolean isAim) {
        // Freezing the current progress before flipping the direction lets a reversal continue
        // from where it is. Aiming up to 0.6 and then releasing counts down from 0.6, not from 0
        // or 1.
        aimingProgress = getSynAimingProgress();
        aimTimestamp = System.currentTimeMillis();
        aiming = isAim;
    }

    private Optional<GunData> heldGunData() {
        return gunData(entity.getMainHandItem());
    }

    private static Optional<GunData> gunData(ItemStack stack) {
        // Empty when the stack isn't a gun or its gun id has no common index.
        return stack.getItem() instanceof AbstractGunItem gun
                ? TimelessAPI.getCommonGunIndex(gun.getGunId(stack)).map(CommonGunIndex::getGunData) : Optional.empty();
    }

    @Override
    public AttachmentCacheProperty getCacheProperty() {
        return AttachmentPropertyManager.getCacheProperty(entity);
    }
}
