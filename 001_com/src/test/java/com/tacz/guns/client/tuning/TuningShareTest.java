/*
 * Covers view tuning along three paths. A position draft is turned into a share code and read
 * back; the tuning key opens the screen; and a value typed in the screen moves the held gun and is
 * written to the account's profile file. The key binding, the open screen, the saved profile and
 * the game directory all outlive a single test. Tests that change them put them back in finally
 * blocks.
 */
package com.tacz.guns.client.tuning;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import com.tacz.guns.client.gui.ViewTuningScreen;
import com.tacz.guns.client.input.GunInputHandler;
import com.tacz.guns.client.particle.NativeMuzzleEffectsTest;
import com.tacz.guns.config.client.ViewTuningConfig;
import com.tacz.guns.entity.EntityKineticBulletTest;

import host.StartedGame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraftforge.common.ForgeConfigSpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** View tuning values shared as codes, and the tuning screen opened from its key through the client start. */
class TuningShareTest {
    @Test
    void aPositionRoundTripsThroughItsCodeAndOtherCodesChangeNothing() {
        new StartedGame();
        TuningValues.Draft edited = new TuningValues.Draft();
        ViewTuningConfig.Axis axis = ViewTuningConfig.Axis.values()[0];
        // Moves the first axis half a unit away from its default, so the draft differs from a
        // fresh one and the round trip has a value to carry.
        edited.set(axis.option, axis.option.getDefault() + 0.5);
        String code = TuningShare.POSITION.encode(edited);

        TuningValues.Draft read = new TuningValues.Draft();
        // decode returns true on success and writes the values it reads into the given draft.
        assertTrue(TuningShare.POSITION.decode(code, read));
        assertEquals(edited.get(axis.option), read.get(axis.option));

        TuningValues.Draft untouched = new TuningValues.Draft();
        // A POSITION code is refused by CROSSHAIR. A POSITION code whose last four characters are
        // replaced by "!!!!" is refused by POSITION itself.
        assertFalse(TuningShare.CROSSHAIR.decode(code, untouched));
        assertFalse(TuningShare.POSITION.decode(code.substring(0, code.length() - 4) + "!!!!", untouched));
        // Both refused decodes targeted this same draft, so changed() staying false shows that a
        // failed decode leaves the draft untouched.
        assertFalse(untouched.changed());
    }

    @Test
    void itsKeyOpensTheTuningScreen() {
        StartedGame game = new StartedGame();
        // Binds the tuning key to K for this test only. The finally block restores UNKNOWN so the
        // binding does not carry into other tests.
        GunInputHandler.VIEW_TUNING_KEY.setKey(InputConstants.getKey("key.keyboard.k"));
        try {
            List<String> shown = game.run("key key.tacz.view_tuning.desc");
            // The run's output names the opened screen by its title key, which is matched as a
            // line prefix.
            assertTrue(shown.stream().anyMatch(line -> line.startsWith("Screen: gui.tacz.view_tuning.title")), shown.toString());
        } finally {
            GunInputHandler.VIEW_TUNING_KEY.setKey(InputConstants.UNKNOWN);
        }
    }

    @Test
    void aHipPositionTypedInTheScreenMovesTheHeldGunRightAndIsSavedToTheAccountsFileOnSave(@TempDir Path gameDir) throws Exception {
        StartedGame game = NativeMuzzleEffectsTest.startWithRifleDisplay(gameDir);
        ViewTuningConfig.Axis axis = ViewTuningConfig.Axis.values()[0];
        try {
            game.run(EntityKineticBulletTest.gun("rifle", 30, true));
            float before = heldGunX();
            ViewTuningScreen.open(null);
            // The first box of the model tab is the first axis, the hip position's sideways offset.
            ((EditBox) Minecraft.getInstance().screen.children().stream()
                    .filter(EditBox.class::isInstance).findFirst().orElseThrow()).setValue("0.5");
            // Typing 0.5 moves the drawn gun 0.5 sideways before anything is saved, within 1e-5.
            // For example, a gun drawn at x = before is now drawn at before + 0.5.
            assertEquals(before + 0.5F, heldGunX(), 1.0E-5F);

            // Saving writes the value as the string "0.5" under the option's share key and makes
            // it the current profile's base value. It also closes the screen.
            game.run("click gui.tacz.view_tuning.save");
            String saved = Files.readString(gameDir.resolve("config/tacz/view_tuning/" + TuningProfiles.account() + ".json"));
            assertTrue(saved.contains("\"" + TuningShare.key(axis.option) + "\": \"0.5\""), saved);
            assertEquals(0.5, TuningProfiles.current().base().get(axis.option));
            assertEquals(null, Minecraft.getInstance().screen);
        } finally {
            // Closes the screen and overwrites the account's profile with one built from each
            // option's ConfigValue::get, so the 0.5 does not leak into later tests.
            Minecraft.getInstance().setScreen(null);
            TuningProfiles.save(TuningProfiles.account(), new TuningProfile(ForgeConfigSpec.ConfigValue::get));
            FabricLoader.getInstance().setGameDir(null);
        }
    }

    /** Where the held gun is drawn in first person, sideways, by its registered renderer. */
    private static float heldGunX() {
        // Takes the first custom-geometry node of a first-person draw and reads m30, the x
        // translation of its pose matrix.
        return NativeMuzzleEffectsTest.drawHeldGun(0).allNodes().stream().filter(SubmitNodeStorage.CustomGeometrySubmit.class::isInstance).findFirst()
                .map(SubmitNodeStorage.CustomGeometrySubmit.class::cast).orElseThrow().pose().pose().m30();
    }
}
