/*
 * Builds a client config spec with one boolean, enabled, defaulting to true. Constructing the
 * class registers the spec under the bertsarmor mod id as senkosbertmesh-client.toml, and
 * ArmorBenchmark reads ENABLED to mark its report ON or OFF.
 */
package com.obnevio.senkosbertmesh;

import fuzs.forgeconfigapiport.fabric.api.v5.ConfigRegistry;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class SenkosBertMesh {
    public static final String ID = "senkosbertmesh";
    public static final ModConfigSpec.BooleanValue ENABLED;
    public static final ModConfigSpec SPEC;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        ENABLED = builder
                .comment("Use indexed armor transforms. Disable to benchmark the original renderer with the same /meshbench armor measurements.")
                .define("enabled", true);
        SPEC = builder.build();
    }

    public SenkosBertMesh() {
        ConfigRegistry.INSTANCE.register("bertsarmor", ModConfig.Type.CLIENT, SPEC,
                "senkosbertmesh-client.toml");
    }
}
