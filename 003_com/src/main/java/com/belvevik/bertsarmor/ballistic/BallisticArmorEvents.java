/*
 * Applies custom ballistic armor to gun hits and cancels field armor repairs on combat triggers.
 * onGunHurtPre runs in its own phase after the default listeners, picks the helmet on headshots or
 * the chest piece otherwise, lets BallisticArmorMath split the bullet into armor wear and player
 * damage, writes the new integrity to the stack and rewrites the event's damage. Each hit's
 * integrity is also saved in the entity's persistent data with the tick it happened, so on death
 * or drops a recent value can be put back onto armor stacks that lack one. The bullet's private
 * armorIgnore field is read for penetration and then set to 1 through reflection.
 */
package com.belvevik.bertsarmor.ballistic;

import cn.syvenia.tacz.api.LogicalSide;

import com.belvevik.bertsarmor.BertsArmor;
import com.belvevik.bertsarmor.config.BertsArmorConfig;
import com.belvevik.bertsarmor.config.StandaloneArmorConfig;
import com.belvevik.bertsarmor.fabric.PersistentArmorData;
import com.belvevik.bertsarmor.item.FieldArmorRepairKitItem;
import com.belvevik.bertsarmor.item.ObjArmorItem;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.entity.EntityKineticBullet;

import java.lang.reflect.Field;
import java.util.List;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class BallisticArmorEvents {
    /**
     * Resolved once when the class loads; null when the field cannot be reached, in which case
     * penetration reads as 0 and the forcing step is skipped.
     */
    private static final Field TACZ_ARMOR_IGNORE_FIELD = findArmorIgnoreField();
    private static final String LAST_INTEGRITY_PREFIX = "BertsArmorLastIntegrity";
    private static final String LAST_INTEGRITY_TICK_PREFIX = "BertsArmorLastIntegrityTick";
    /**
     * Remembered integrity counts as recent for 600 ticks, which is 30 seconds at the normal 20
     * ticks per second.
     */
    private static final int REMEMBERED_INTEGRITY_TICKS = 600;
    /**
     * A body hit is a leg hit when the bullet's height above the feet is at most 45% of the hitbox
     * height.
     */
    private static final double LEG_HIT_MAX_HEIGHT_FRACTION = 0.45D;
    private static final double LEG_HIT_ARMOR_DAMAGE_SCALE = 0.5D;
    private static final double LEG_HIT_PLAYER_DAMAGE_SCALE = 1.5D;

    private BallisticArmorEvents() {
    }

    /**
     * Acts only on the server side. It returns early, leaving the event untouched, for non-living
     * targets, when the chosen slot holds no custom ballistic armor, or when that armor's
     * integrity is already 0 or less.
     */
    public static void onGunHurtPre(EntityHurtByGunEvent.Pre event) {
        if (event.getLogicalSide() == LogicalSide.CLIENT) {
            return;
        }
        if (!(event.getHurtEntity() instanceof LivingEntity living)) {
            return;
        }

        ArmorTarget armorTarget = chooseArmorForHit(living, event.isHeadShot());
        if (armorTarget == null) {
            return;
        }

        ItemStack armor = armorTarget.stack();
        double oldIntegrity = BallisticArmorMath.getCurrentArmorIntegrity(armor);
        if (oldIntegrity <= 0.0D) {
            return;
        }

        int armorClass = BallisticArmorMath.getArmorClass(armor);
        // The headshot multiplier is folded into bulletDamage here, which is why the event's
        // multiplier is reset to 1 further down; otherwise it would scale the damage a second
        // time.
        double headshotMultiplier = event.isHeadShot() ? Math.max(0.0D, event.getHeadshotMultiplier()) : 1.0D;
        double bulletDamage = Math.max(0.0D, event.getBaseAmount()) * headshotMultiplier;
        // Must run before forceTacZArmorPiercing, which overwrites the same field with 1.
        double armorPenPercent = readArmorPenPercent(event);
        double maxIntegrity = BallisticArmorMath.getMaxArmorIntegrity(armor);
        boolean legHit = isLegHit(living, event);
        // Random factor in the range 0.75 up to but not including 1.75.
        double armorDamageRandomScale = 0.75D + living.getRandom().nextDouble();
        double armorDamageScale = StandaloneArmorConfig.getDurabilityBurnMultiplier(armor);
        double playerDamageScale = legHit ? LEG_HIT_ARMOR_DAMAGE_SCALE : 1.0D;

        double playerDamageScaleForLeg = legHit ? LEG_HIT_PLAYER_DAMAGE_SCALE : 1.0D;
        // The sixth argument is the leg factor times the random factor times the configured burn
        // multiplier. A leg hit with a random draw of 0.25 and a multiplier of 2 gives 0.5 × 1.0 ×
        // 2 = 1.0. The seventh argument is 1.5 on leg hits and 1 otherwise.
        BallisticArmorMath.BallisticArmorHit hit = BallisticArmorMath.calculateBallisticArmorHit(
                bulletDamage,
                armorPenPercent,
                armorClass,
                oldIntegrity,
                maxIntegrity,
                playerDamageScale * armorDamageRandomScale * armorDamageScale,
                playerDamageScaleForLeg);

        // The value goes both onto the stack and into the entity's data, so a later death can
        // restore it onto a worn stack that has no stored integrity.
        BallisticArmorMath.setCurrentArmorIntegrity(armor, hit.newArmorIntegrity());
        rememberIntegrity(living, armorTarget.slot(), hit.newArmorIntegrity());
        event.setBaseAmount((float) hit.playerDamage());
        if (event.isHeadShot()) {
            event.setHeadshotMultiplier(1.0F);
        }
        // Runs after the penetration value was read, so the armor math above only ever sees the
        // bullet's own armorIgnore, never the forced 1.
        forceTacZArmorPiercing(event);

        // Effects play only when the armor actually lost integrity: a break sound when it reaches
        // 0, a shield block sound otherwise.
        if (hit.armorDamage() > 0.0D) {
            spawnArmorImpactParticles(living, event.isHeadShot());
            if (hit.newArmorIntegrity() <= 0.0D) {
                living.level().playSound(null, living.blockPosition(), SoundEvents.ITEM_BREAK.value(), SoundSource.PLAYERS, 1.0F, 0.75F);
            } else {
                living.level().playSound(null, living.blockPosition(), SoundEvents.SHIELD_BLOCK.value(), SoundSource.PLAYERS, 0.9F, 1.35F);
            }
        }

        if (BertsArmorConfig.DEBUG_BALLISTIC_ARMOR.get()) {
            BertsArmor.LOGGER.info(
                    "[BallisticArmor] bulletDamage={} armorPenPercent={} armorClass={} legHit={} armorDamageRandomScale={} armorDamageScale={} oldArmorIntegrity={} effectiveArmorRating={} armorDamage={} newArmorIntegrity={} leakThroughDamage={} playerDamage={}",
                    bulletDamage,
                    armorPenPercent,
                    armorClass,
                    legHit,
                    armorDamageRandomScale,
                    armorDamageScale,
                    oldIntegrity,
                    hit.effectiveArmorRating(),
                    hit.armorDamage(),
                    hit.newArmorIntegrity(),
                    hit.leakThroughDamage(),
                    hit.playerDamage());
        }
    }

    /**
     * addPhaseOrdering puts the armor phase after Fabric's default phase, so this handler sees the
     * event after every listener registered without a phase.
     */
    public static void register() {
        Identifier armorPhase = Identifier.fromNamespaceAndPath(BertsArmor.MODID, "ballistic_armor_last");
        EntityHurtByGunEvent.PRE.addPhaseOrdering(Event.DEFAULT_PHASE, armorPhase);
        EntityHurtByGunEvent.PRE.register(armorPhase, BallisticArmorEvents::onGunHurtPre);
        // Attacking an entity or a block cancels an active repair; both callbacks return PASS so
        // the attack itself still goes ahead.
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            FieldArmorRepairKitItem.cancelIfRepairing(player);
            return InteractionResult.PASS;
        });
        AttackBlockCallback.EVENT.register((player, world, hand, pos, direction) -> {
            FieldArmorRepairKitItem.cancelIfRepairing(player);
            return InteractionResult.PASS;
        });
        // When the sprint setting is on, each server tick cancels the repair of every sprinting
        // player.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (!BertsArmorConfig.CANCEL_REPAIR_ON_SPRINT.get()) {
                return;
            }

            for (Player player : server.getPlayerList().getPlayers()) {
                if (player.isSprinting()) {
                    FieldArmorRepairKitItem.cancelIfRepairing(player);
                }
            }
        });
        // A kinetic bullet entering the world with a player owner cancels that player's repair, so
        // firing a gun interrupts repairing.
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            if (entity instanceof EntityKineticBullet bullet && bullet.getOwner() instanceof Player player) {
                FieldArmorRepairKitItem.cancelIfRepairing(player);
            }
        });
    }

    /**
     * Cancels only when the damage setting is on and the hurt entity is a player.
     */
    public static void onLivingHurt(LivingEntity entity) {
        if (BertsArmorConfig.CANCEL_REPAIR_ON_DAMAGE.get() && entity instanceof Player player) {
            FieldArmorRepairKitItem.cancelIfRepairing(player);
        }
    }

    public static void onLivingDeath(LivingEntity entity) {
        restoreRememberedEquippedIntegrity(entity);
    }

    /**
     * For each armor slot with a recent remembered value, counts the drops that are armor items
     * for that slot and carry no stored integrity. Only a single match gets the value. With zero
     * or with two or more candidates nothing is written, because the worn stack cannot be told
     * apart.
     */
    public static void onLivingDrops(LivingEntity living, List<ItemEntity> drops) {
        for (EquipmentSlot slot : armorSlots()) {
            if (!hasRecentRememberedIntegrity(living, slot)) {
                continue;
            }

            ItemEntity matchingDrop = null;
            int matchingDrops = 0;
            for (ItemEntity drop : drops) {
                ItemStack stack = drop.getItem();
                if (stack.getItem() instanceof ObjArmorItem armorItem
                        && armorItem.getType().getSlot() == slot
                        && !BallisticArmorMath.hasStoredArmorIntegrity(stack)) {
                    matchingDrop = drop;
                    matchingDrops++;
                }
            }

            if (matchingDrops == 1) {
                BallisticArmorMath.setCurrentArmorIntegrity(matchingDrop.getItem(), rememberedIntegrity(living, slot));
            }
        }
    }

    /**
     * Only HEAD or CHEST is ever chosen, so a leg hit still wears the chest piece, with the leg
     * factors applied in onGunHurtPre.
     */
    private static ArmorTarget chooseArmorForHit(LivingEntity living, boolean headshot) {
        if (headshot) {
            ItemStack helmet = living.getItemBySlot(EquipmentSlot.HEAD);
            return BallisticArmorMath.isCustomBallisticArmor(helmet) ? new ArmorTarget(EquipmentSlot.HEAD, helmet) : null;
        }

        ItemStack chest = living.getItemBySlot(EquipmentSlot.CHEST);
        return BallisticArmorMath.isCustomBallisticArmor(chest) ? new ArmorTarget(EquipmentSlot.CHEST, chest) : null;
    }

    /**
     * Stores the value clamped to 0..20 under a per-slot key, together with the entity's current
     * tickCount, so freshness can be checked later.
     */
    private static void rememberIntegrity(LivingEntity living, EquipmentSlot slot, double integrity) {
        ((PersistentArmorData) living).bertsarmor$data().putDouble(persistentIntegrityKey(slot), BallisticArmorMath.clamp(integrity, 0.0D, 20.0D));
        ((PersistentArmorData) living).bertsarmor$data().putInt(persistentIntegrityTickKey(slot), living.tickCount);
    }

    private static void restoreRememberedEquippedIntegrity(LivingEntity living) {
        for (EquipmentSlot slot : armorSlots()) {
            ItemStack stack = living.getItemBySlot(slot);
            if (BallisticArmorMath.isCustomBallisticArmor(stack)
                    && !BallisticArmorMath.hasStoredArmorIntegrity(stack)
                    && hasRecentRememberedIntegrity(living, slot)) {
                BallisticArmorMath.setCurrentArmorIntegrity(stack, rememberedIntegrity(living, slot));
            }
        }
    }

    private static boolean hasRecentRememberedIntegrity(LivingEntity living, EquipmentSlot slot) {
        String integrityKey = persistentIntegrityKey(slot);
        String tickKey = persistentIntegrityTickKey(slot);
        // getDouble and getInt come back empty when the key is absent; if either key is missing
        // there is nothing to restore.
        if (((PersistentArmorData) living).bertsarmor$data().getDouble(integrityKey).isEmpty()
                || ((PersistentArmorData) living).bertsarmor$data().getInt(tickKey).isEmpty()) {
            return false;
        }

        int rememberedTick = ((PersistentArmorData) living).bertsarmor$data().getIntOr(tickKey, 0);
        // Example: a value stored at tick 1000 stays recent up to tick 1600 and is ignored from
        // tick 1601.
        return living.tickCount - rememberedTick <= REMEMBERED_INTEGRITY_TICKS;
    }

    private static double rememberedIntegrity(LivingEntity living, EquipmentSlot slot) {
        return BallisticArmorMath.clamp(((PersistentArmorData) living).bertsarmor$data().getDoubleOr(persistentIntegrityKey(slot), 0.0D), 0.0D, 20.0D);
    }

    /**
     * The key is the prefix, an underscore and the slot name, which gives one entry per slot; the
     * tick key follows the same pattern with its own prefix.
     */
    private static String persistentIntegrityKey(EquipmentSlot slot) {
        return LAST_INTEGRITY_PREFIX + "_" + slot.getName();
    }

    private static String persistentIntegrityTickKey(EquipmentSlot slot) {
        return LAST_INTEGRITY_TICK_PREFIX + "_" + slot.getName();
    }

    /**
     * Returns a new array on each call, covering the four armor slots.
     */
    private static EquipmentSlot[] armorSlots() {
        return new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
    }

    /**
     * Returns the bullet's armorIgnore as a percentage: it is clamped to 0..1 and then scaled, so
     * 0.3 gives 30. Non-kinetic bullets, a missing field or a failed read all give 0.
     */
    private static double readArmorPenPercent(EntityHurtByGunEvent.Pre event) {
        if (!(event.getBullet() instanceof EntityKineticBullet bullet) || TACZ_ARMOR_IGNORE_FIELD == null) {
            return 0.0D;
        }

        try {
            return BallisticArmorMath.clamp(TACZ_ARMOR_IGNORE_FIELD.getFloat(bullet), 0.0D, 1.0D) * 100.0D;
        } catch (IllegalAccessException ignored) {
            return 0.0D;
        }
    }

    /**
     * Example: for a hitbox 1.8 tall, a bullet 0.6 above the feet gives 0.33, which is a leg hit,
     * while one 0.9 above gives 0.5, which is not. Headshots, a height of zero or less, and
     * bullets below the feet never count.
     */
    private static boolean isLegHit(LivingEntity living, EntityHurtByGunEvent.Pre event) {
        if (event.isHeadShot()) {
            return false;
        }

        double height = living.getBbHeight();
        if (height <= 0.0D) {
            return false;
        }

        double relativeHitY = (event.getBullet().getY() - living.getY()) / height;
        return relativeHitY >= 0.0D && relativeHitY <= LEG_HIT_MAX_HEIGHT_FRACTION;
    }

    private static void spawnArmorImpactParticles(LivingEntity living, boolean headshot) {
        if (!(living.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        // Particles appear just below eye level for headshots and otherwise at 58% of the hitbox
        // height, about 1.04 above the feet for an entity 1.8 tall.
        double y = headshot ? living.getEyeY() - 0.12D : living.getY() + living.getBbHeight() * 0.58D;
        serverLevel.sendParticles(ParticleTypes.CRIT, living.getX(), y, living.getZ(), 8, 0.28D, 0.18D, 0.28D, 0.08D);
        serverLevel.sendParticles(ParticleTypes.SMOKE, living.getX(), y, living.getZ(), 3, 0.18D, 0.10D, 0.18D, 0.01D);
    }

    private static void forceTacZArmorPiercing(EntityHurtByGunEvent.Pre event) {
        if (!(event.getBullet() instanceof EntityKineticBullet bullet) || TACZ_ARMOR_IGNORE_FIELD == null) {
            return;
        }

        try {
            // If the write fails, the bullet is left as it was and no error is raised.
            TACZ_ARMOR_IGNORE_FIELD.setFloat(bullet, 1.0F);
        } catch (IllegalAccessException ignored) {
        }
    }

    /**
     * The lookup and setAccessible run once; any reflective failure logs one warning and yields
     * null.
     */
    private static Field findArmorIgnoreField() {
        try {
            Field field = EntityKineticBullet.class.getDeclaredField("armorIgnore");
            field.setAccessible(true);
            return field;
        } catch (ReflectiveOperationException ignored) {
            BertsArmor.LOGGER.warn("[BallisticArmor] Could not access TaCZ bullet armorIgnore field; armor penetration will be treated as 0.");
            return null;
        }
    }

    /**
     * Pairs the chosen slot with its stack, so the remembered integrity is keyed by the slot that
     * took the hit.
     */
    private record ArmorTarget(EquipmentSlot slot, ItemStack stack) {
    }
}
