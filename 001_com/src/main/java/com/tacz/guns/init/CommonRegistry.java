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
    }
}
