package com.tacz.guns.init;

/**
 * Registers the mod's game objects; the common entry point calls init once, before any world.
 */
public final class CommonRegistry {
    private CommonRegistry() {
    }

    public static void init() {
        ModBlocks.init();
        ModItems.init();
        ModContainer.init();
        ModRecipe.init();
        ModCreativeTabs.init();
        ModParticles.init();
    }

    /**
     * Once every mod has started: the ammo block lists are read again, as their entries name blocks
     * that mods started after this one register.
     */
    public static void onLoadComplete() {
        com.tacz.guns.config.util.AmmoBlockConfigRead.init();
    }
}
