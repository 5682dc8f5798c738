/*
 * Declares the ammo section of the common config. init must run on the common builder before any
 * field is read. DestroyGlass, the hardness threshold and the DestroyBlocks list together bound
 * which blocks a bullet may break, and PassThroughBlocks lists those it ignores.
 */
package com.tacz.guns.config.common;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

public final class AmmoConfig {
    /** The blocks a bullet may break when DestroyGlass is on: the conventional glass tags. */
    public static final List<String> DEFAULT_DESTROY_BLOCKS = List.of("#c:glass_blocks", "#c:glass_panes");

    public static ForgeConfigSpec.BooleanValue DESTROY_GLASS;
    public static ForgeConfigSpec.DoubleValue DESTROY_BLOCK_HARDNESS_THRESHOLD;
    public static ForgeConfigSpec.ConfigValue<List<? extends String>> DESTROY_BLOCKS;
    public static ForgeConfigSpec.ConfigValue<List<? extends String>> PASS_THROUGH_BLOCKS;
    public static ForgeConfigSpec.IntValue EXPLOSIVE_AMMO_VISIBLE_DISTANCE;
    public static ForgeConfigSpec.DoubleValue GLOBAL_BULLET_SPEED_MODIFIER;

    private AmmoConfig() {
    }

    public static void init(ForgeConfigSpec.Builder builder) {
        builder.push("ammo");
        DESTROY_GLASS = builder.comment("Whether bullets break the blocks listed in DestroyBlocks").define("DestroyGlass", true);
        DESTROY_BLOCK_HARDNESS_THRESHOLD = builder.comment("Blocks harder than this are never broken by bullets")
                .defineInRange("DestroyBlockHardnessThreshold", 0.5, 0, Double.MAX_VALUE);
        DESTROY_BLOCKS = builder.comment("Block ids, or #tags, that bullets break")
                .defineListAllowEmpty("DestroyBlocks", DEFAULT_DESTROY_BLOCKS, String.class::isInstance);
        PASS_THROUGH_BLOCKS = builder.comment("Block ids, or #tags, that bullets pass through")
                .defineListAllowEmpty("PassThroughBlocks", List.of(), String.class::isInstance);
        EXPLOSIVE_AMMO_VISIBLE_DISTANCE = builder.comment("Players farther than this many blocks from an explosion are not sent it")
                .defineInRange("ExplosiveAmmoVisibleDistance", 192, 0, Integer.MAX_VALUE);
        GLOBAL_BULLET_SPEED_MODIFIER = builder.comment("Multiplies the speed of every bullet")
                .defineInRange("GlobalBulletSpeedModifier", 1.0, 0.01, 100.0);
        builder.pop();
    }
}
