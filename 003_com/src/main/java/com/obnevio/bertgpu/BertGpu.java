/*
 * Builds a client config spec with two boolean options, enabled and batching, both defaulting to
 * true, once when the class loads. The constructor registers the spec under the bertsarmor mod id
 * as bertgpu-client.toml. GpuArmor.compatible reads ENABLED on every check, so toggling it takes
 * effect for the next submission.
 */
package com.obnevio.bertgpu;

import fuzs.forgeconfigapiport.fabric.api.v5.ConfigRegistry;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/** Entrypoint that registers the client config for the GPU armor path. */
public final class BertGpu {
    public static final ModConfigSpec.BooleanValue ENABLED;
    public static final ModConfigSpec.BooleanValue BATCHING;
    private static final ModConfigSpec SPEC;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        ENABLED = b
                .comment("Experimental GPU armor path. Unsupported consumers fall back to the installed Bert renderer.")
                .define("enabled", true);
        BATCHING = b
                .comment("Instance compatible world armor; false retains the immediate GPU path.")
                .define("batching", true);
        SPEC = b.build();
    }

    public BertGpu() {
        ConfigRegistry.INSTANCE.register("bertsarmor", ModConfig.Type.CLIENT, SPEC, "bertgpu-client.toml");
    }
}
