/*
 * Builds the mod's three config specs and hands them to the Forge config port under the mod id.
 * Each *Config.init fills its static value fields from the builder it is given, so those fields
 * stay null until register has run. Until then specs is empty and saveAll writes nothing.
 */
package com.tacz.guns.config;

import com.tacz.guns.GunMod;
import com.tacz.guns.config.client.RenderConfig;
import com.tacz.guns.config.client.ViewTuningConfig;
import com.tacz.guns.config.common.AmmoConfig;
import com.tacz.guns.config.common.OtherConfig;
import com.tacz.guns.config.sync.SyncConfig;

import fuzs.forgeconfigapiport.fabric.api.v5.ConfigRegistry;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.neoforged.fml.config.ModConfig;

/**
 * The mod's three config files: common (ammo, other), server (values synced to clients) and client
 * (rendering, view tuning). register loads them; saveAll writes what was set since.
 */
public final class ConfigPersist {
    private static List<ForgeConfigSpec> specs = List.of();

    private ConfigPersist() {
    }

    public static void register() {
        ForgeConfigSpec.Builder common = new ForgeConfigSpec.Builder();
        AmmoConfig.init(common);
        OtherConfig.init(common);
        ForgeConfigSpec.Builder server = new ForgeConfigSpec.Builder();
        SyncConfig.init(server);
        ForgeConfigSpec.Builder client = new ForgeConfigSpec.Builder();
        RenderConfig.init(client);
        ViewTuningConfig.init(client);
        // The list is kept in common, server, client order, and the get(0), get(1) and get(2)
        // calls below rely on that order.
        specs = List.of(common.build(), server.build(), client.build());
        ConfigRegistry.INSTANCE.register(GunMod.MOD_ID, ModConfig.Type.COMMON, specs.get(0));
        ConfigRegistry.INSTANCE.register(GunMod.MOD_ID, ModConfig.Type.SERVER, specs.get(1));
        ConfigRegistry.INSTANCE.register(GunMod.MOD_ID, ModConfig.Type.CLIENT, specs.get(2));
    }

    public static void saveAll() {
        specs.forEach(ForgeConfigSpec::save);
    }
}
