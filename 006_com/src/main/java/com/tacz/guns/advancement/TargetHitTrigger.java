package com.tacz.guns.advancement;

import com.google.gson.JsonObject;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.advancements.critereon.AbstractCriterionTriggerInstance;
import net.minecraft.advancements.critereon.ContextAwarePredicate;
import net.minecraft.advancements.critereon.DeserializationContext;
import net.minecraft.advancements.critereon.MinMaxBounds;
import net.minecraft.advancements.critereon.SerializationContext;
import net.minecraft.advancements.critereon.SimpleCriterionTrigger;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class TargetHitTrigger extends SimpleCriterionTrigger<TargetHitTrigger.TriggerInstance> {
    public static final TargetHitTrigger INSTANCE = new TargetHitTrigger();
    static final ResourceLocation ID = new ResourceLocation("tacz","target_hit");

    public static void register() {
        CriteriaTriggers.m_10595_(INSTANCE);
    }

    public ResourceLocation m_7295_() {
        return ID;
    }

    /**
     * The hit distance is tested against each listening criterion's bounds, and only the ones that
     * match are fired for this player.
     */
    public void trigger(ServerPlayer pPlayer, double distance) {
        this.m_66234_(pPlayer, (triggerInstance) -> triggerInstance.matches(distance));
    }

    @Override
    protected TriggerInstance m_7214_(JsonObject json, ContextAwarePredicate context, DeserializationContext deserializationContext) {
        // An absent "distance" key yields unbounded bounds, so every hit matches. With {"min":
        // 20}, a hit at 25.0 fires and one at 10.0 does not.
        MinMaxBounds.Doubles distance = MinMaxBounds.Doubles.m_154791_(json.get("distance"));
        return new TriggerInstance(context, distance);
    }

    public static class TriggerInstance extends AbstractCriterionTriggerInstance {
        private final MinMaxBounds.Doubles distance;

        public TriggerInstance(ContextAwarePredicate context, MinMaxBounds.Doubles distance) {
            super(ID, context);
            this.distance = distance;
        }

        public boolean matches(double distance) {
            return this.distance.m_154810_(distance);
        }

        @Override
        public JsonObject m_7683_(SerializationContext context) {
            JsonObject jsonObject = super.m_7683_(context);

            // Leave out "distance" when the bounds are unbounded, mirroring the parse so a round
            // trip keeps the same criterion.
            if(!this.distance.m_55327_()) {
                jsonObject.add("distance", this.distance.m_55328_());
            }

            return jsonObject;
        }
    }
}
