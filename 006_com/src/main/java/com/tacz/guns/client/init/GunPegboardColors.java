package com.tacz.guns.client.init;

import com.tacz.guns.init.ModBlocks;

import net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry;

/**
 * Client-only handler that tints both pegboard variants with their dye colour. The item tint and the
 * "dyed" model switch are part of the pegboard item model definitions (a dye tint source and a
 * dyed_color condition), which the game reads from the resource packs.
 */
public final class GunPegboardColors {
    public static void blockColors() {
        // A return of -1 means no tint, so an undyed pegboard renders with its texture colours
        // unchanged.
        ColorProviderRegistry.BLOCK.register((state, level, pos, tint) -> {
            // Level and position can be null when the block is drawn without a world context, so
            // no block entity can be looked up.
            if (level == null || pos == null) {
                return -1;
            }
            // The colour is the pegboard block entity's render data, safe to read while meshing.
            // A negative stored colour means undyed and falls through to no tint.
            if (level.getBlockEntityRenderData(pos) instanceof Integer color && color >= 0) {
                return color;
            }
            return -1;
        }, ModBlocks.GUN_PEGBOARD, ModBlocks.GLOW_GUN_PEGBOARD);
    }
}
