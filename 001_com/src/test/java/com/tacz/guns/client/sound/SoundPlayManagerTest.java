/*
 * Checks that pressing the reload key plays exactly one sound: the rifle display's reload sound,
 * at the volume and pitch the display sets. The test starts from the rifle display that
 * NativeMuzzleEffectsTest sets up. It records how many sounds had played before the key press and
 * inspects only those played after it.
 */
package com.tacz.guns.client.sound;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.tacz.guns.client.particle.NativeMuzzleEffectsTest;
import com.tacz.guns.entity.EntityKineticBulletTest;

import java.nio.file.Path;
import java.util.List;

import host.StartedGame;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SoundPlayManagerTest {
    @TempDir
    Path gameDir;

    /**
     * Resets the loader's game directory so that later tests do not use this test's temporary
     * folder.
     */
    @AfterEach
    void resetGameDir() {
        FabricLoader.getInstance().setGameDir(null);
    }

    @Test
    void aReloadPlaysTheDisplaysReloadSoundWithItsVolumeAndPitch() throws Exception {
        StartedGame game = NativeMuzzleEffectsTest.startWithRifleDisplay(gameDir);
        List<SoundInstance> played = Minecraft.getInstance().getSoundManager().played();
        // Ammo goes into slot 1 and the gun into slot 0, which is selected last, so the gun is the
        // held item when the key is pressed.
        game.run("select 1", "give tacz:ammo[custom_data={AmmoId:\"gtest:round\"}] 30", "select 0", EntityKineticBulletTest.gun("rifle", 0, false));
        // Sounds from starting the game and giving items are already in the list. Counting from
        // here leaves only the reload's sounds.
        int before = played.size();
        game.run("key key.tacz.reload.desc");
        List<SoundInstance> reload = played.subList(before, played.size());
        // Exactly one sound is expected, and the list is printed when the count differs.
        assertEquals(1, reload.size(), reload.toString());
        assertEquals("gtest:rifle_reload", reload.get(0).getIdentifier().toString());
        assertEquals(0.6F, reload.get(0).getVolume());
        assertEquals(1.3F, reload.get(0).getPitch());
    }
}
