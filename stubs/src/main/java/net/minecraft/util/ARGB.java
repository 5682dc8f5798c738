// Stand-in for Minecraft's ARGB colour helpers.
package net.minecraft.util;

public final class ARGB {
    private ARGB() {
    }

    public static int alpha(int color) {
        return color >>> 24;
    }

    public static int red(int color) {
        return color >> 16 & 255;
    }

    public static int green(int color) {
        return color >> 8 & 255;
    }

    public static int blue(int color) {
        return color & 255;
    }

    /** The colour of channels from 0 to 1. */
    public static int colorFromFloat(float alpha, float red, float green, float blue) {
        return color((int) (alpha * 255), (int) (red * 255), (int) (green * 255), (int) (blue * 255));
    }

    /** The colour with full alpha. */
    public static int opaque(int color) {
        return color | 0xFF000000;
    }

    public static int color(int alpha, int red, int green, int blue) {
        return alpha << 24 | red << 16 | green << 8 | blue;
    }

    /** Channel-wise product of two colours. */
    public static int multiply(int a, int b) {
        return color(alpha(a) * alpha(b) / 255, red(a) * red(b) / 255, green(a) * green(b) / 255, blue(a) * blue(b) / 255);
    }
}
