package com.tacz.guns.client.tuning;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import com.tacz.guns.client.input.GunInputHandler;
import com.tacz.guns.config.client.ViewTuningConfig;

import host.StartedGame;

import java.util.List;

import org.junit.jupiter.api.Test;

/** View tuning values shared as codes, and the tuning screen opened from its key through the client start. */
class TuningShareTest {
    @Test
    void aPositionRoundTripsThroughItsCodeAndOtherCodesChangeNothing() {
        new StartedGame();
        TuningValues.Draft edited = new TuningValues.Draft();
        ViewTuningConfig.Axis axis = ViewTuningConfig.Axis.values()[0];
        edited.set(axis.option, axis.option.getDefault() + 0.5);
        String code = TuningShare.POSITION.encode(edited);

        TuningValues.Draft read = new TuningValues.Draft();
        assertTrue(TuningShare.POSITION.decode(code, read));
        assertEquals(edited.get(axis.option), read.get(axis.option));

        TuningValues.Draft untouched = new TuningValues.Draft();
        assertFalse(TuningShare.CROSSHAIR.decode(code, untouched));
        assertFalse(TuningShare.POSITION.decode(code.substring(0, code.length() - 4) + "!!!!", untouched));
        assertFalse(untouched.changed());
    }

    @Test
    void itsKeyOpensTheTuningScreen() {
        StartedGame game = new StartedGame();
        GunInputHandler.VIEW_TUNING_KEY.setKey(InputConstants.getKey("key.keyboard.k"));
        try {
            List<String> shown = game.run("key key.tacz.view_tuning.desc");
            assertTrue(shown.stream().anyMatch(line -> line.startsWith("Screen: gui.tacz.view_tuning.title")), shown.toString());
        } finally {
            GunInputHandler.VIEW_TUNING_KEY.setKey(InputConstants.UNKNOWN);
        }
    }
}
