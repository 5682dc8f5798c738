// Stand-in for Minecraft's LightCoordsUtil: packed block and sky light (block in bits 4-7, sky in 20-23).
package net.minecraft.util;

public final class LightCoordsUtil {
    public static final int FULL_BRIGHT = pack(15, 15);

    private LightCoordsUtil() {
    }

    public static int pack(int block, int sky) {
        return block << 4 | sky << 20;
    }

    public static int block(int packed) {
        return packed >> 4 & 15;
    }

    public static int withBlock(int packed, int block) {
        return packed & ~0xF0 | block << 4;
    }
}
