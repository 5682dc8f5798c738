/*
 * Parses a scope lens the way the client's asset manager does, with the shared Gson followed by
 * init. It checks how the vision mode is chosen and how out-of-range or NaN values are brought
 * back into range.
 */
package com.tacz.guns.client.resource.pojo.display.attachment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.tacz.guns.client.render.scope.ScopeVisionMode;
import com.tacz.guns.resource.CommonAssetsManager;

import org.junit.jupiter.api.Test;

class ScopeLensConfigTest {
    /** A scope display as the client's asset manager reads it: parsed, then init. */
    private static ScopeLensConfig lens(String json) {
        // The lens is only read as part of a whole display, so the fragment is wrapped under
        // scope_lens before parsing.
        AttachmentDisplay display = CommonAssetsManager.GSON.fromJson("{\"scope_lens\": " + json + "}", AttachmentDisplay.class);
        display.init();
        return display.getScopeLens();
    }

    @Test
    void theLensSelectsItsVisionModeAndClampsItsValues() {
        ScopeLensConfig lens = lens("""
                {"vision_mode": "THERMAL_IRONBOW", "distortion": 0.5, "aberration": "NaN", "vision_gain": 0.2,
                 "vision_noise": 1, "tint": "#FF0000", "tint_strength": -1}""");
        // Worked values: distortion 0.5 becomes 0.2 and a NaN aberration becomes 0.007. A gain of
        // 0.2 rises to 1.0, noise of 1 drops to 0.2, and a strength of -1 becomes 0. The tint
        // string #FF0000 is read as 0xFF0000.
        assertEquals(ScopeVisionMode.THERMAL_IRONBOW, lens.getVisionMode());
        assertEquals(0.2F, lens.getDistortion());
        assertEquals(0.007F, lens.getAberration());
        assertEquals(1.0F, lens.getVisionGain());
        assertEquals(0.2F, lens.getVisionNoise());
        assertEquals(0xFF0000, lens.getTint());
        assertEquals(0.0F, lens.getTintStrength());
        // An explicit null mode is the plain view.
        assertEquals(ScopeVisionMode.NORMAL, lens("{\"vision_mode\": null}").getVisionMode());
    }
}
