/*
 * Declares the client config entries for the first-person gun offset ("viewmodel" section) and the
 * gun HUD crosshair ("crosshair" section) on a ForgeConfigSpec builder. Axis, Measure and
 * Dimension constants each carry a key, default and range, and init writes the built config value
 * back into that constant's public option field, so callers read for example
 * Measure.OPACITY.option. init must run before any option or static field here is read, since they
 * stay null until then.
 */
package com.tacz.guns.config.client;

import net.minecraftforge.common.ForgeConfigSpec;

public final class ViewTuningConfig {
    public enum Mode { PRESET, DESIGNER, PNG }
    public enum Shape { CROSS, T, SIDES, BOX, RING, LADDER }
    public enum TextureCenter { ORIGINAL, CLEAR, DOT }
    public enum Axis {
        /**
         * Only Z has an uneven range: -5 to 1, so the gun can move much further in that direction
         * than out; each axis defaults to 0.
         */
        X(-1, 1), Y(-1, 1), Z(-5, 1);
        /**
         * The option field is mutable and filled by init; it is null before that.
         */
        public final int min, max; public ForgeConfigSpec.DoubleValue option;
        Axis(int min, int max) { this.min = min; this.max = max; }
    }
    public enum Measure {
        /**
         * Arguments are key, default, min and max, so OPACITY is stored as "Opacity" with default
         * 230 in the range 0 to 255.
         */
        OPACITY("Opacity", 230, 0, 255), ASPECT("VerticalPercent", 100, 10, 400),
        SPREAD_SCALE("SpreadPercent", 100, 0, 400), RECOVERY("ShotRecoveryMs", 300, 80, 1500);
        private final String key; private final int initial; public final int min, max; public ForgeConfigSpec.IntValue option;
        Measure(String k, int i, int lo, int hi) { key = k; initial = i; min = lo; max = hi; }
    }
    public enum Dimension {
        /**
         * Same layout as Measure but with doubles; GAP alone accepts negative values, down to -32.
         */
        SIZE("TextureSize", 16, .1, 128), LENGTH("ArmLength", 4, 0, 96),
        GAP("Gap", 2, -32, 96), THICKNESS("Thickness", 1, .05, 32),
        DOT_SIZE("DotSize", 0, 0, 48), RADIUS("RingInnerRadius", 6, 0, 128),
        KICK("ShotExpansion", 3, .25, 32);
        private final String key; private final double initial; public final double min, max;
        public ForgeConfigSpec.DoubleValue option;
        Dimension(String k, double i, double lo, double hi) { key = k; initial = i; min = lo; max = hi; }
    }
    public static ForgeConfigSpec.EnumValue<Mode> MODE;
    public static ForgeConfigSpec.EnumValue<Shape> SHAPE;
    public static ForgeConfigSpec.EnumValue<TextureCenter> TEXTURE_CENTER;
    public static ForgeConfigSpec.IntValue RGB;
    public static ForgeConfigSpec.BooleanValue DOT, OUTLINE, DYNAMIC;

    public static void init(ForgeConfigSpec.Builder b) {
        b.comment("Seed for new account profiles. First-person hip position in view units: +X right, +Y up, +Z closer. Zero keeps the pack pose.").push("viewmodel");
        // The key is built from the constant name, so Axis.Z becomes "OffsetZ" with range -5.0 to
        // 1.0.
        for (Axis a : Axis.values()) a.option = b.defineInRange("Offset" + a.name(), 0D, a.min, a.max);
        b.pop();
        b.comment("Seed for new account profiles. Gun HUD crosshair only; sizes are in GUI pixels, not framebuffer pixels.").push("crosshair");
        MODE = b.comment("PNG uses assets/tacz/textures/crosshair/custom.png from your resource pack.").defineEnum("Mode", Mode.PRESET);
        SHAPE = b.defineEnum("LineShape", Shape.CROSS);
        TEXTURE_CENTER = b.comment("CLEAR or DOT removes the central quarter of the image (width and height).").defineEnum("TextureCenter", TextureCenter.ORIGINAL);
        DYNAMIC = b.comment("Open the HUD on each local shot, in addition to client-visible spread. SpreadPercent=0 keeps only shot feedback. Visual only.").define("FollowGunSpread", false);
        // Enum declaration order sets the order of these entries inside the crosshair section, so
        // reordering constants reorders the saved file.
        for (Measure m : Measure.values()) m.option = b.defineInRange(m.key, m.initial, m.min, m.max);
        for (Dimension d : Dimension.values()) d.option = b.defineInRange(d.key, d.initial, d.min, d.max);
        // 0xFF_FFFF is the largest 24-bit value, so the range covers every RGB color and the
        // default is white.
        RGB = b.comment("24-bit RGB tint; white leaves texture colors unchanged.").defineInRange("ColorRGB", 0xFF_FFFF, 0, 0xFF_FFFF);
        DOT = b.define("CenterDot", true);
        OUTLINE = b.define("Outline", false);
        // Closes the "crosshair" section; each push must be matched by a pop.
        b.pop();
    }
    private ViewTuningConfig() {}
}
