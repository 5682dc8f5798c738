/*
 * Draws the held rifle through its registered renderer and reads the first text node, which the
 * rifle display fills from {ammo_count}. A magazine of 30 plus the chambered round gives 31.
 */
package com.tacz.guns.client.model.papi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.tacz.guns.client.particle.NativeMuzzleEffectsTest;
import com.tacz.guns.entity.EntityKineticBulletTest;

import java.nio.file.Path;

import host.StartedGame;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.renderer.SubmitNodeStorage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The texts a gun model's nodes show, filled from the held gun. */
class TextShowPapiTest {
    @TempDir
    Path gameDir;

    @AfterEach
    void resetGameDir() {
        FabricLoader.getInstance().setGameDir(null);
    }

    @Test
    void theAmmoCountTextCountsTheMagazineAndTheChamberedRound() throws Exception {
        StartedGame game = NativeMuzzleEffectsTest.startWithRifleDisplay(gameDir);
        // 30 rounds, with one more chambered.
        game.run(EntityKineticBulletTest.gun("rifle", 30, true));
        assertEquals("31", NativeMuzzleEffectsTest.drawHeldGun(0).allNodes().stream()
                .filter(SubmitNodeStorage.TextSubmit.class::isInstance).map(SubmitNodeStorage.TextSubmit.class::cast)
                .findFirst().orElseThrow().text());
    }
}
