package me.melnerex.lrtactical.event;

import me.melnerex.lrtactical.init.ModCapabilities;
import me.melnerex.lrtactical.init.ModCustomTypes;
import me.melnerex.lrtactical.init.ModItems;
import me.melnerex.lrtactical.init.ModParticleTypes;
import me.melnerex.lrtactical.resource.CommonAssetsManager;
import me.melnerex.lrtactical.resource.index.MeleeIndex;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Attacks with a tactical melee weapon: the pack entry's damage instead of the vanilla attack,
 * then its cooldown, during which the weapon does not strike again.
 */
public final class MeleeAttackHandler {
    private MeleeAttackHandler() {
    }

    /** Fabric's attack-entity callback; a stack that is no tactical melee weapon passes on to the vanilla attack. */
    public static InteractionResult onAttackEntity(Player player, Level level, InteractionHand hand, Entity target,
                                                   @Nullable EntityHitResult hit) {
        MeleeIndex melee = getMelee(player.getItemInHand(hand), CommonAssetsManager.get());
        if (melee == null || player.isSpectator()) {
            return InteractionResult.PASS;
        }
        if (!(level instanceof ServerLevel serverLevel)) {
            // The server decides the hit.
            return InteractionResult.PASS;
        }
        ModCapabilities.TacticalData data = ModCapabilities.get(player);
        if (data.getMeleeCooldown() > 0) {
            return InteractionResult.FAIL;
        }
        if (target instanceof LivingEntity living && living.hurtServer(serverLevel, player.damageSources().playerAttack(player), melee.getDamage())) {
            serverLevel.sendParticles(ModParticleTypes.MELEE_HIT, target.getX(), target.getEyeY(), target.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
        }
        data.setMeleeCooldown(melee.getCooldown());
        return InteractionResult.SUCCESS;
    }

    /**
     * A swing that the client sent when it aimed at no entity in vanilla reach: the weapon's own
     * reach may still find one along the player's view.
     */
    public static void onSwing(Player player) {
        MeleeIndex melee = getMelee(player.getMainHandItem(), CommonAssetsManager.get());
        if (melee == null) {
            return;
        }
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getViewVector(1.0F).scale(melee.getReach()));
        LivingEntity nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        AABB area = new AABB(eye, end).inflate(1.0);
        for (LivingEntity living : player.level().getEntitiesOfClass(LivingEntity.class, area, entity -> entity != player && entity.isAlive())) {
            var point = living.getBoundingBox().clip(eye, end);
            if (point.isPresent() && point.get().distanceToSqr(eye) < nearestDistance) {
                nearest = living;
                nearestDistance = point.get().distanceToSqr(eye);
            }
        }
        if (nearest != null) {
            onAttackEntity(player, player.level(), InteractionHand.MAIN_HAND, nearest, null);
        }
    }

    /** The melee entry of a tactical melee weapon stack, or null. */
    @Nullable
    public static MeleeIndex getMelee(ItemStack stack, CommonAssetsManager assets) {
        return stack.is(ModItems.MELEE_WEAPON) ? assets.getMeleeIndexManager().getData(stack.get(ModCustomTypes.MELEE_ID)) : null;
    }
}
