/*
 * Carries one bullet hit to listeners in two phases: Pre, whose damage and head-shot multiplier
 * listeners may change, and Post, which reports the hit afterwards. Both keep the bullet, the
 * entity hit, the nullable attacker, the head-shot flag and the logical side in this shared base
 * class. The PRE and POST events each loop over their listeners in registration order.
 */
package com.tacz.guns.api.event.common;

import cn.syvenia.tacz.api.LogicalSide;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * A bullet hurts an entity: PRE runs before the damage is dealt and may change it, POST after.
 */
public abstract class EntityHurtByGunEvent {
    /**
     * Listeners run in the order they registered and all get the same Pre object, so each sees the
     * damage and multiplier as the earlier listeners left them.
     */
    public static final Event<PreCallBack> PRE = EventFactory.createArrayBacked(PreCallBack.class, listeners -> event -> {
        for (PreCallBack listener : listeners) {
            listener.onHurt(event);
        }
    });
    /**
     * Post listeners can only read the event, because Post adds no setters.
     */
    public static final Event<PostCallBack> POST = EventFactory.createArrayBacked(PostCallBack.class, listeners -> event -> {
        for (PostCallBack listener : listeners) {
            listener.onHurt(event);
        }
    });

    protected final Entity bullet;
    protected final Entity hurtEntity;
    /**
     * May be null; listeners must check it before use.
     */
    @Nullable
    protected final LivingEntity attacker;
    /**
     * Not final so that Pre.setBaseAmount can replace it. Post exposes no setter, so there it
     * stays as constructed.
     */
    protected float baseAmount;
    protected final boolean isHeadShot;
    protected final LogicalSide logicalSide;

    protected EntityHurtByGunEvent(Entity bullet, Entity hurtEntity, @Nullable LivingEntity attacker, Identifier gunId,
                                   float baseAmount, boolean isHeadShot, LogicalSide logicalSide) {
        this.bullet = bullet;
        this.hurtEntity = hurtEntity;
        this.attacker = attacker;
        this.baseAmount = baseAmount;
        this.isHeadShot = isHeadShot;
        this.logicalSide = logicalSide;
    }

    public Entity getBullet() {
        return bullet;
    }

    public Entity getHurtEntity() {
        return hurtEntity;
    }

    @Nullable
    public LivingEntity getAttacker() {
        return attacker;
    }

    public float getBaseAmount() {
        return baseAmount;
    }

    public boolean isHeadShot() {
        return isHeadShot;
    }

    public LogicalSide getLogicalSide() {
        return logicalSide;
    }

    public static class Pre extends EntityHurtByGunEvent {
        /**
         * Kept apart from the base amount, so a listener can change either one without touching
         * the other.
         */
        private float headshotMultiplier;

        public Pre(Entity bullet, Entity hurtEntity, @Nullable LivingEntity attacker, Identifier gunId, float baseAmount,
                   boolean isHeadShot, float headshotMultiplier, LogicalSide logicalSide) {
            super(bullet, hurtEntity, attacker, gunId, baseAmount, isHeadShot, logicalSide);
            this.headshotMultiplier = headshotMultiplier;
        }

        public void setBaseAmount(float baseAmount) {
            this.baseAmount = baseAmount;
        }

        public float getHeadshotMultiplier() {
            return headshotMultiplier;
        }

        public void setHeadshotMultiplier(float headshotMultiplier) {
            this.headshotMultiplier = headshotMultiplier;
        }
    }

    /** baseAmount here is the damage dealt. */
    public static class Post extends EntityHurtByGunEvent {
        public Post(Entity bullet, Entity hurtEntity, @Nullable LivingEntity attacker, Identifier gunId, float amount,
                    boolean isHeadShot, LogicalSide logicalSide) {
            super(bullet, hurtEntity, attacker, gunId, amount, isHeadShot, logicalSide);
        }
    }

    @FunctionalInterface
    public interface PreCallBack {
        void onHurt(Pre event);
    }

    @FunctionalInterface
    public interface PostCallBack {
        void onHurt(Post event);
    }
}
