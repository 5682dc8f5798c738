package com.tacz.guns.client.render;

import com.tacz.guns.GunMod;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.renderer.rendertype.PreparedRenderType;

/**
 * Improved-transparency guard: an OIT draw of a tacz_ render type that has no OIT pipelines would
 * crash, so it is skipped instead, with one warning per type name per session.
 */
public final class OitDrawGuard {
    /**
     * Holds render type names already warned about, so each name is logged once per game session.
     */
    private static final Set<String> REPORTED = new HashSet<>();

    private OitDrawGuard() {
    }

    /** Whether the OIT draw of this type must be skipped. */
    public static boolean skip(PreparedRenderType type) {
        // Only tacz_ types lacking an OIT pipeline set are skipped. All other types fall through
        // to the vanilla draw.
        if (type.oitPipelineSet() != null || !type.name().startsWith("tacz_")) {
            return false;
        }
        // add returns false for a name already seen, which suppresses repeat warnings.
        if (REPORTED.add(type.name())) {
            GunMod.LOGGER.warn("[TACZ OIT] Render type {} has no OIT pipelines; its geometry is skipped "
                    + "while Improved Transparency is enabled instead of crashing. Please report this.",
                    type.name());
        }
        return true;
    }
}
