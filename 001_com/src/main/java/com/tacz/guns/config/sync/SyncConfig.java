/*
 * Declares the sync section of the server config, which ConfigPersist registers as the SERVER
 * type. init fills every field from the server builder, so each is null until that has run. The
 * head-shot list is parsed by HeadShotAABBConfigRead rather than here.
 */
package com.tacz.guns.config.sync;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Server settings that clients must know as well.
 */
public final class SyncConfig {
    public static ForgeConfigSpec.IntValue AMMO_BOX_STACK_SIZE;
    public static ForgeConfigSpec.IntValue BULLET_HIT_BLOCK_EFFECT_SEND_DISTANCE;
    public static ForgeConfigSpec.ConfigValue<List<? extends String>> GUN_PEGBOARD_WHITELIST_ITEMS;
    public static ForgeConfigSpec.ConfigValue<List<? extends String>> GUN_PEGBOARD_BLACKLIST_ITEMS;
    public static ForgeConfigSpec.ConfigValue<List<? extends String>> HEAD_SHOT_AABB;

    private SyncConfig() {
    }

    public static void init(ForgeConfigSpec.Builder builder) {
        builder.push("sync");
        AMMO_BOX_STACK_SIZE = builder.comment("How many stacks of its ammo an ammo box holds at level 0")
                .defineInRange("AmmoBoxStackSize", 3, 1, Integer.MAX_VALUE);
        BULLET_HIT_BLOCK_EFFECT_SEND_DISTANCE = builder.comment("Players within this many blocks see a bullet hit a block; 0 or less sends it to every player")
                .defineInRange("BulletHitBlockEffectSendDistance", 64, -1, Integer.MAX_VALUE);
        GUN_PEGBOARD_WHITELIST_ITEMS = builder.comment("Item ids that may hang on a gun pegboard or display case besides guns, attachments and ammo")
                .defineListAllowEmpty("GunPegboardWhitelistItems", List.of(), String.class::isInstance);
        GUN_PEGBOARD_BLACKLIST_ITEMS = builder.comment("Item ids that may never hang on a gun pegboard or display case")
                .defineListAllowEmpty("GunPegboardBlacklistItems", List.of(), String.class::isInstance);
        HEAD_SHOT_AABB = builder.comment("Head boxes of entity types, relative to the entity's feet, e.g. \"minecraft:zombie [-0.3, 1.5, -0.3, 0.3, 2.0, 0.3]\";"
                        + " a bullet through it is a headshot. Other types take a box of their width, 0.5 high, around their eyes")
                .defineListAllowEmpty("HeadShotAABB", List.of(), String.class::isInstance);
        builder.pop();
    }
}
