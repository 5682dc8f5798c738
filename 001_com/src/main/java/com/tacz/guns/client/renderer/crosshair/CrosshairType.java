package com.tacz.guns.client.renderer.crosshair;

import java.util.Locale;

import net.minecraft.resources.Identifier;

/**
 * The preset crosshair textures, stepped through in the view tuner. EMPTY draws no crosshair and
 * DOT_1 is the 1x1 dot.
 */
public enum CrosshairType {
    CROSS,
    SQUARE,
    DOT_1,
    EMPTY;

    /** The preset's 16x16 texture, e.g. tacz:textures/crosshair/dot_1.png. */
    public static Identifier getTextureLocation(CrosshairType type) {
        return Identifier.fromNamespaceAndPath("tacz", "textures/crosshair/" + type.name().toLowerCase(Locale.ROOT) + ".png");
    }
}
