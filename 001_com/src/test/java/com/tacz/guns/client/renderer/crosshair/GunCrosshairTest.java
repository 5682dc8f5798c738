package com.tacz.guns.client.renderer.crosshair;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tacz.guns.config.client.ViewTuningConfig;
import com.tacz.guns.entity.EntityKineticBulletTest;

import host.StartedGame;

import java.nio.file.Path;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The HUD crosshair of a dynamic profile through the started client: it opens on a shot and closes again. */
class GunCrosshairTest {
    @Test
    void theCrosshairOpensWhenTheHeldGunFiresAndRecovers(@TempDir Path gameDir) throws Exception {
        StartedGame game = EntityKineticBulletTest.start(gameDir);
        // A profile with no edits reads the client config.
        ViewTuningConfig.MODE.set(ViewTuningConfig.Mode.DESIGNER);
        ViewTuningConfig.DYNAMIC.set(true);
        int recoveryMs = ViewTuningConfig.Measure.RECOVERY.option.get();
        try {
            game.run(EntityKineticBulletTest.gun("rifle", 30, true), "tick 2");
            float still = reach();
            game.run("key key.tacz.shoot.desc");
            float fired = reach();
            assertTrue(fired > still, fired + " after the shot, " + still + " before");
            Thread.sleep(recoveryMs + 100);
            assertEquals(still, reach(), 0.01f);
        } finally {
            ViewTuningConfig.MODE.set(ViewTuningConfig.MODE.getDefault());
            ViewTuningConfig.DYNAMIC.set(false);
            FabricLoader.getInstance().setGameDir(null);
        }
    }

    /** How far the drawn crosshair reaches right of the screen's centre, in GUI pixels. */
    private static float reach() {
        GuiGraphicsExtractor hud = new GuiGraphicsExtractor();
        HudElementRegistry.render(hud, Minecraft.getInstance().getDeltaTracker());
        float centre = hud.guiWidth() / 2f;
        return (float) hud.rects.stream().mapToDouble(r -> r.x2() - centre).max().orElse(0);
    }
}
