package com.tacz.guns.advancement;

import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.advancements.criterion.ContextAwarePredicate;
import net.minecraft.advancements.criterion.SimpleCriterionTrigger;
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
    private static final String ID = "tacz:gun_refit";

    public static void register() {
        CriteriaTriggers.register(ID, INSTANCE);
    }

    @Override
    public Codec<TriggerInstance> codec() {
        return TriggerInstance.CODEC;
    }

    /**
     * Fires only when the stacks do not match under ItemStack.matches, so a refit that leaves the
     * gun unchanged grants nothing. Every criterion instance passes, since its JSON holds no
     * conditions.
     */
    public void trigger(ServerPlayer pPlayer, ItemStack oldGun, ItemStack newGun) {
        if (!ItemStack.matches(oldGun, newGun)) {
            this.trigger(pPlayer, t -> true);
        }
    }

    public record TriggerInstance(Optional<ContextAwarePredicate> player) implements SimpleCriterionTrigger.SimpleInstance {
        public static final Codec<TriggerInstance> CODEC = ContextAwarePredicate.CODEC.optionalFieldOf("player")
                .xmap(TriggerInstance::new, TriggerInstance::player).codec();
    }
}
