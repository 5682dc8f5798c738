/*
 * Lists the lens vision modes, with a thermal test and tooltip keys for thermal modes.
 */
package com.tacz.guns.client.render.scope;

/** Vision modes that a scope lens can apply. */
public enum ScopeVisionMode {
    /**
     * ScopeLensFrame.uniforms passes the ordinal to the shader, so reordering constants changes
     * the mode number the shader receives.
     */
    NORMAL,
    NIGHT_VISION_GREEN,
    NIGHT_VISION_WHITE,
    THERMAL_WHITE_HOT,
    THERMAL_BLACK_HOT,
    THERMAL_IRONBOW;

    public String tooltip() {
        return switch (this) {
            case THERMAL_WHITE_HOT -> "tooltip.tacz.attachment.thermal_imaging.white_hot";
            case THERMAL_BLACK_HOT -> "tooltip.tacz.attachment.thermal_imaging.black_hot";
            case THERMAL_IRONBOW -> "tooltip.tacz.attachment.thermal_imaging.ironbow";
            // Normal and night vision modes have no tooltip key and return null.
            default -> null;
        };
    }

    public boolean isThermal() {
        return this == THERMAL_WHITE_HOT
                || this == THERMAL_BLACK_HOT
                || this == THERMAL_IRONBOW;
    }
}
