/*
 * Builds one ModConfigSpec with five values in the static block and registers it as the common
 * config of the bertsarmor mod through the Forge Config API Port on Fabric. The public fields are
 * the handles other code reads the current values through; register must be called for the file to
 * be attached to the spec.
 */
package com.belvevik.bertsarmor.config;

import fuzs.forgeconfigapiport.fabric.api.v5.ConfigRegistry;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/** Common config of the armor mod, bertsarmor-common.toml: field repair and ballistic debug flags. */
public final class BertsArmorConfig {
    public static final ModConfigSpec.DoubleValue FIELD_REPAIR_CAP_PERCENT;
    public static final ModConfigSpec.IntValue FIELD_REPAIR_USE_TICKS;
    public static final ModConfigSpec.BooleanValue CANCEL_REPAIR_ON_DAMAGE;
    public static final ModConfigSpec.BooleanValue CANCEL_REPAIR_ON_SPRINT;
    public static final ModConfigSpec.BooleanValue DEBUG_BALLISTIC_ARMOR;
    private static final ModConfigSpec SPEC;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        // The value is a fraction of the maximum, not a percentage: the default 0.5 restores a
        // piece to half, and the range allows 0 to 1.
        FIELD_REPAIR_CAP_PERCENT = b
                .comment("Share of the maximum integrity or durability that a field repair kit restores a piece to.")
                .defineInRange("field_repair_cap_percent", 0.5D, 0.0D, 1.0D);
        // At 20 ticks per second the default 60 is three seconds and the upper limit 72000 is one
        // hour.
        FIELD_REPAIR_USE_TICKS = b
                .comment("Ticks a field repair takes.")
                .defineInRange("field_repair_use_ticks", 60, 1, 72000);
        CANCEL_REPAIR_ON_DAMAGE = b
                .comment("Taking damage interrupts a field repair.")
                .define("cancel_repair_on_damage", true);
        CANCEL_REPAIR_ON_SPRINT = b
                .comment("Sprinting interrupts a field repair.")
                .define("cancel_repair_on_sprint", true);
        DEBUG_BALLISTIC_ARMOR = b
                .comment("Log every ballistic armor hit.")
                .define("debug_ballistic_armor", false);
        // Built after every define, so all five values belong to the spec.
        SPEC = b.build();
    }

    private BertsArmorConfig() {
    }

    public static void register() {
        // The mod id and the COMMON type together give the file name bertsarmor-common.toml.
        ConfigRegistry.INSTANCE.register("bertsarmor", ModConfig.Type.COMMON, SPEC);
    }
}
