package com.tacz.guns.client.particle;

import static com.tacz.guns.resource.GunPackLoadingTest.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.client.particle.bedrock.particle.world.WorldEmitterManager;
import com.tacz.guns.client.render.light.SurfaceLights;
import com.tacz.guns.client.render.light.WorldFlashFrame;
import com.tacz.guns.client.resource.ClientAssetsManager;
import com.tacz.guns.entity.EntityKineticBulletTest;

import java.nio.file.Path;

import host.StartedGame;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NativeMuzzleEffectsTest {
    @TempDir
    Path gameDir;

    @AfterEach
    void resetGameDir() {
        FabricLoader.getInstance().setGameDir(null);
    }

    @Test
    void aShotSpawnsThePacksMuzzleSmokeAndTheFlashAndASurfaceLightThatFades() throws Exception {
        StartedGame game = EntityKineticBulletTest.start(gameDir);
        Path assets = gameDir.resolve("tacz/gun_pack/assets/gtest");
        write(assets.resolve("display/guns/rifle_display.json"), """
                {"model": "gtest:rifle", "texture": "gtest:textures/rifle.png",
                 "muzzle_flash": {"type": "renew", "first_person_smoke": "gtest:smoke"}}""");
        write(assets.resolve("bedrock_models/rifle.json"), """
                {"format_version": "1.10.0", "geometry.rifle": {"texturewidth": 16, "textureheight": 16,
                 "bones": [{"name": "root", "pivot": [0, 0, 0], "cubes": [{"origin": [-1, 0, -8], "size": [2, 2, 8], "uv": [0, 0]}]},
                           {"name": "muzzle_flash", "parent": "root", "pivot": [0, 1, -8]}]}}""");
        write(assets.resolve("particles/smoke.json"), """
                {"particle_effect": {"description": {"identifier": "gtest:smoke",
                  "basic_render_parameters": {"material": "particles_blend", "texture": "textures/particle/smoke"}},
                 "components": {"minecraft:emitter_rate_instant": {"num_particles": 4},
                  "minecraft:emitter_lifetime_once": {"active_time": 0.05}, "minecraft:emitter_shape_point": {},
                  "minecraft:particle_lifetime_expression": {"max_lifetime": 0.1},
                  "minecraft:particle_initial_speed": [0, 1, 0]}}}""");
        // What the client's resource reload runs: the display, its model and the particle file load.
        ClientAssetsManager.INSTANCE.reload(Minecraft.getInstance().getResourceManager());
        game.run(EntityKineticBulletTest.gun("rifle", 30, true));
        var before = NativeMuzzleEffects.diagnostics();
        long lights = SurfaceLights.diagnostics().muzzles();
        int particles = WorldEmitterManager.getInstance().particleCount();

        IClientPlayerGunOperator.fromLocalPlayer(Minecraft.getInstance().player).shoot();
        // The frame draws the held gun: its muzzle node starts the pack's smoke and the built-in flash.
        game.host.tick(1);
        var shown = NativeMuzzleEffects.diagnostics();
        assertEquals(before.runtimeSmokeBursts() + 1, shown.runtimeSmokeBursts(), shown.toString());
        assertEquals(before.firstFlashSubmits() + 1, shown.firstFlashSubmits(), shown.toString());
        assertEquals(lights + 1, SurfaceLights.diagnostics().muzzles());
        assertTrue(SurfaceLights.diagnostics().active() > 0);
        game.host.tick(1);
        assertEquals(particles + 4, WorldEmitterManager.getInstance().particleCount());

        // The light is gone a few ticks later (the level renderer's light pass, which its mixin
        // wraps, drops it), and so are the smoke's particles.
        Thread.sleep(250);
        game.host.tick(3);
        WorldFlashFrame.submitWorld(Minecraft.getInstance().gameRenderer.gameRenderState().levelRenderState, () -> { });
        assertEquals(0, SurfaceLights.diagnostics().active());
        assertEquals(particles, WorldEmitterManager.getInstance().particleCount());
    }

    @Test
    void theSmokeProfileSpawnsABurstOfPuffsThatExpireWithinAQuarterSecond() throws InterruptedException {
        StartedGame game = new StartedGame();
        long bursts = NativeMuzzleEffects.diagnostics().smokeBursts();
        // As an animation keyframe's smoke profile submits it at a third-person muzzle.
        assertTrue(NativeMuzzleEffects.submitAnimationProfile(Identifier.parse("tacz:muzzle_flash_smoke"), new PoseStack(),
                new Matrix4f().translation(0.5F, 65.5F, 1.5F), false, 0xF000F0, new SubmitNodeStorage()));
        var shown = NativeMuzzleEffects.diagnostics();
        assertEquals(bursts + 1, shown.smokeBursts());
        // The default count of 15 gives 3 to 14 puffs.
        assertTrue(shown.liveSmoke() >= 3 && shown.liveSmoke() <= 14, shown.toString());
        Thread.sleep(300);
        game.host.tick(1);
        assertEquals(0, NativeMuzzleEffects.diagnostics().liveSmoke());
    }
}
