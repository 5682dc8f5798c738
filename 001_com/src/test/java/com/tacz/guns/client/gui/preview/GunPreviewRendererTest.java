/*
 * Starts the game with the test rifle's display and model, hands the player a loaded rifle and
 * opens the refit screen with its key. One frame of the screen is extracted and handed to the GUI
 * renderer. The buffer for the rifle texture's cutout render type must then hold the model's
 * vertices.
 */
package com.tacz.guns.client.gui.preview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.tacz.guns.client.gui.GunRefitScreen;
import com.tacz.guns.client.particle.NativeMuzzleEffectsTest;
import com.tacz.guns.entity.EntityKineticBulletTest;

import java.nio.file.Path;

import host.StartedGame;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GunPreviewRendererTest {
    @TempDir
    Path gameDir;

    @AfterEach
    void resetGameDir() {
        FabricLoader.getInstance().setGameDir(null);
    }

    @Test
    void theRefitScreenDrawsTheHeldGunsModelThroughTheGunPreview() throws Exception {
        StartedGame game = NativeMuzzleEffectsTest.startWithRifleDisplay(gameDir);
        // A full magazine with a chambered round; the refit key must open GunRefitScreen, which
        // the next line requires.
        game.run(EntityKineticBulletTest.gun("rifle", 30, true), "key key.tacz.refit.desc");
        GunRefitScreen screen = assertInstanceOf(GunRefitScreen.class, Minecraft.getInstance().screen);
        // A frame of the screen, then the GUI renderer draws its picture-in-picture parts.
        GuiGraphicsExtractor gui = new GuiGraphicsExtractor();
        screen.extractRenderStateWithTooltipAndSubtitles(gui, 0, 0, 0);
        Minecraft.getInstance().gameRenderer.guiRenderer().render(gui.guiRenderState);
        // Looked up by the render type and texture the rifle display names, so its vertices come
        // from the preview drawing that model.
        BufferBuilder model = (BufferBuilder) Minecraft.getInstance().gameRenderer.guiRenderer().bufferSource()
                .getBuffer(RenderTypes.entityCutout(Identifier.parse("gtest:textures/rifle.png")));
        // The rifle's one cube: six faces of four corners.
        assertEquals(24, model.vertices().size());
    }
}
