/*
 * Declares the single option of the common config's other section. init fills it from the common
 * builder, so the field stays null until ConfigPersist.register runs.
 */
package com.tacz.guns.config.common;

import net.minecraftforge.common.ForgeConfigSpec;

public final class OtherConfig {
    public static ForgeConfigSpec.BooleanValue HIDE_GUN_PACK_COMPATIBILITY_WARNING;

    private OtherConfig() {
    }

    public static void init(ForgeConfigSpec.Builder builder) {
        builder.push("other");
        HIDE_GUN_PACK_COMPATIBILITY_WARNING = builder.comment("Hides the chat notice about gun packs that still need converting")
                .define("HideGunPackCompatibilityWarning", false);
        builder.pop();
    }
}
