package com.tacz.guns.util;

/** Colour text as packs write it: "#RRGGBB", "0xRRGGBB" or "RRGGBB" (alpha digits in front are dropped). */
public final class ColorHex {
    private ColorHex() {
    }

    /** The colour as 0xRRGGBB; text that is no hex colour gives white. */
    public static int colorTextToRbgInt(String text) {
        String hex = text.trim();
        if (hex.startsWith("#")) hex = hex.substring(1);
        else if (hex.startsWith("0x") || hex.startsWith("0X")) hex = hex.substring(2);
        try {
            return (int) (Long.parseLong(hex, 16) & 0xFFFFFF);
        } catch (NumberFormatException e) {
            return 0xFFFFFF;
        }
    }

    /** Red, green and blue, each 0..1. */
    public static float[] colorTextToRbgFloatArray(String text) {
        int rgb = colorTextToRbgInt(text);
        return new float[]{(rgb >> 16 & 255) / 255.0F, (rgb >> 8 & 255) / 255.0F, (rgb & 255) / 255.0F};
    }
}
