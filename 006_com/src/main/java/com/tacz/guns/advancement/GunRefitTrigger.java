package com.tacz.guns.advancement;

import com.google.gson.JsonObject;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.advancements.critereon.AbstractCriterionTriggerInstance;
import net.minecraft.advancements.critereon.ContextAwarePredicate;
import net.minecraft.advancements.critereon.DeserializationContext;
import net.minecraft.advancements.critereon.SimpleCriterionTrigger;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * 当玩家成功改装枪械后会触发此条件.
 */
public class GunRefitTrigger extends SimpleCriterionTrigger<GunRefitTrigger.TriggerInstance> {
    /**
     * The single shared instance; register() hands this same object to CriteriaTriggers, so
     * trigger() calls reach the registered listeners.
     */
    public static final GunRefitTrigger INSTANCE = new GunRefitTrigger();
    private static final ResourceLocation ID = new ResourceLocation("tacz", "gun_refit");

    public static void register() {
        CriteriaTriggers.m_10595_(INSTANCE);
    }

    @Override
    public ResourceLocation m_7295_() {
        return ID;
    }

    /**
     * Fires only when the stacks do not match under ItemStack.m_41728_, so a refit that leaves the
     * gun unchanged grants nothing. Every criterion instance passes, since its JSON holds no
     * conditions.
     */
    public void trigger(ServerPlayer pPlayer, ItemStack oldGun, ItemStack newGun) {
        if (!ItemStack.m_41728_(oldGun, newGun)) {
            this.m_66234_(pPlayer, t -> true);
        }
    }

    @Override
    protected TriggerInstance m_7214_(JsonObject json, ContextAwarePredicate context, DeserializationContext deserializationContext) {
        return new TriggerInstance(context);
    }

    public static class TriggerInstance extends AbstractCriterionTriggerInstance {
        public TriggerInstance(ContextAwarePredicate context) {
            super(ID, context);
        }
    }
}
