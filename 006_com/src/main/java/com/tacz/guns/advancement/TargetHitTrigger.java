/*
 * Defines an advancement criterion for a player hitting a target, which advancement JSON can limit
 * to a range of hit distances. register adds the shared INSTANCE under its id so advancement files
 * can name it. Game code then calls trigger with each hit's distance, and that distance is checked
 * against every active instance for the player.
 */
package com.tacz.guns.advancement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.advancements.criterion.ContextAwarePredicate;
import net.minecraft.advancements.criterion.MinMaxBounds;
import net.minecraft.advancements.criterion.SimpleCriterionTrigger;
import net.minecraft.server.level.ServerPlayer;

public class TargetHitTrigger extends SimpleCriterionTrigger<TargetHitTrigger.TriggerInstance> {
    public static final TargetHitTrigger INSTANCE = new TargetHitTrigger();
    static final String ID = "tacz:target_hit";

    public static void register() {
        CriteriaTriggers.register(ID, INSTANCE);
    }

    @Override
    public Codec<TriggerInstance> codec() {
        return TriggerInstance.CODEC;
    }

    /**
     * Each instance tests the distance on its own, so a single hit can grant several advancements
     * with different ranges at once.
     */
    public void trigger(ServerPlayer pPlayer, double distance) {
        this.trigger(pPlayer, (triggerInstance) -> triggerInstance.matches(distance));
    }

    /**
     * An absent "distance" key yields unbounded bounds, so every hit matches. With {"min": 20}, a
     * hit at 25.0 fires and one at 10.0 does not. Unbounded bounds are left out when written.
     */
    public record TriggerInstance(Optional<ContextAwarePredicate> player, MinMaxBounds.Doubles distance) implements SimpleCriterionTrigger.SimpleInstance {
        public static final Codec<TriggerInstance> CODEC = RecordCodecBuilder.create(i -> i.group(
                ContextAwarePredicate.CODEC.optionalFieldOf("player").forGetter(TriggerInstance::player),
                MinMaxBounds.Doubles.CODEC.optionalFieldOf("distance", MinMaxBounds.Doubles.ANY).forGetter(TriggerInstance::distance)
        ).apply(i, TriggerInstance::new));

        /**
         * Both ends of the range are inclusive, so {"min": 20, "max": 30} accepts a hit at 30.0.
         */
        public boolean matches(double distance) {
            return this.distance.matches(distance);
        }
    }
}
