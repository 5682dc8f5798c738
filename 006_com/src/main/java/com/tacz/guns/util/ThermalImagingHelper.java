/*
 * Decides whether an entity counts as a heat source for thermal imaging, using two entity-type
 * tags. Blacklisted types never count. Otherwise, living entities always count, and non-living
 * ones count only if their type is whitelisted, so the blacklist overrides both.
 */
package com.tacz.guns.util;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public final class ThermalImagingHelper {
    public static final TagKey<EntityType<?>> BLACKLIST = TagKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("tacz", "thermal_imaging/blacklist"));
    public static final TagKey<EntityType<?>> WHITELIST = TagKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("tacz", "thermal_imaging/whitelist"));

    private ThermalImagingHelper() {
    }

    public static boolean isHeatSource(Entity entity) {
        EntityType<?> type = entity.getType();
        return !type.is(BLACKLIST) && (entity instanceof LivingEntity || type.is(WHITELIST));
    }
}
