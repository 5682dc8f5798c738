// Stand-in for Minecraft's ContextAwarePredicate: a criterion's player conditions, read as a list
// of loot conditions.
package net.minecraft.advancements.criterion;

import java.util.List;

import com.mojang.serialization.Codec;

import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public record ContextAwarePredicate(List<LootItemCondition> conditions) {
    public static final Codec<ContextAwarePredicate> CODEC = LootItemCondition.DIRECT_CODEC.listOf().xmap(ContextAwarePredicate::new, ContextAwarePredicate::conditions);
}
