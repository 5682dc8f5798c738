package com.tacz.guns.client.particle;

import static host.StartedGame.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.syvenia.tacz.compat.fabric.BuiltinItemRendererRegistry;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.client.particle.bedrock.particle.world.WorldEmitterManager;
import com.tacz.guns.client.render.light.SurfaceLights;
import com.tacz.guns.client.resource.ClientAssetsManager;
import com.tacz.guns.entity.EntityKineticBulletTest;

import java.io.IOException;
import java.nio.file.Path;

import host.StartedGame;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class NativeMuzzleEffectsTest {
    @TempDir
    Path gameDir;

    @AfterEach
    void resetGameDir() {
        FabricLoader.getInstance().setGameDir(null);
    }

    /** The started game with the test pack's rifle drawn from its display: model, muzzle flash, smoke file, animations and sounds. */
    public static StartedGame startWithRifleDisplay(Path gameDir) throws IOException {
        StartedGame game = EntityKineticBulletTest.start(gameDir);
        Path assets = gameDir.resolve("tacz/gun_pack/assets/gtest");
        write(assets.resolve("display/guns/rifle_display.json"), """
                {"model": "gtest:rifle", "texture": "gtest:textures/rifle.png", "animation": "gtest:rifle",
                 "muzzle_flash": {"type": "renew", "first_person_smoke": "gtest:smoke"}, "text_show": {"ammo_display": {"text": "{ammo_count}"}},
                 "sounds": {"reload": {"id": "gtest:rifle_reload", "volume": 0.6, "pitch": 1.3}}}""");
        write(assets.resolve("bedrock_models/rifle.json"), """
                {"format_version": "1.10.0", "geometry.rifle": {"texturewidth": 16, "textureheight": 16,
                 "bones": [{"name": "root", "pivot": [0, 0, 0], "cubes": [{"origin": [-1, 0, -8], "size": [2, 2, 8], "uv": [0, 0]}]},
                           {"name": "muzzle_flash", "parent": "root", "pivot": [0, 1, -8]},
                           {"name": "ammo_display", "parent": "root", "pivot": [0, 2, -2]}]}}""");
        write(assets.resolve("particles/smoke.json"), """
                {"particle_effect": {"description": {"identifier": "gtest:smoke",
                  "basic_render_parameters": {"material": "particles_blend", "texture": "textures/particle/smoke"}},
                 "components": {"minecraft:emitter_rate_instant": {"num_particles": 4},
                  "minecraft:emitter_lifetime_once": {"active_time": 0.05}, "minecraft:emitter_shape_point": {},
                  "minecraft:particle_lifetime_expression": {"max_lifetime": 0.1},
                  "minecraft:particle_initial_speed": [0, 1, 0]}}}""");
        write(assets.resolve("animations/rifle.json"), """
                {"animations": {"reload": {"animation_length": 2, "particle_effects": {"0.0": "tacz:muzzle_flash_smoke"}}}}""");
        // What the client's resource reload runs: the display, its model, animations and the particle file load.
        ClientAssetsManager.INSTANCE.reload(Minecraft.getInstance().getResourceManager());
        return game;
    }

    /** The held gun submitted in first person by its registered renderer, as a frame draws it. */
    public static SubmitNodeStorage drawHeldGun(int light) {
        ItemStack held = Minecraft.getInstance().player.getMainHandItem();
        SubmitNodeStorage hand = new SubmitNodeStorage();
        BuiltinItemRendererRegistry.INSTANCE.get(held.getItem()).submit(held, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND,
                new PoseStack(), hand, light, OverlayTexture.NO_OVERLAY);
        return hand;
    }

    @Test
    void aShotSpawnsThePacksMuzzleSmokeAndTheFlashAndASurfaceLight() throws Exception {
        StartedGame game = startWithRifleDisplay(gameDir);
        game.run(EntityKineticBulletTest.gun("rifle", 30, true));
        var before = NativeMuzzleEffects.diagnostics();
        long lights = SurfaceLights.diagnostics().muzzles();
        int particles = WorldEmitterManager.getInstance().particleCount();

        IClientPlayerGunOperator.fromLocalPlayer(Minecraft.getInstance().player).shoot();
        // Right after the shot, the held gun drawn in the dark by its registered renderer (as a frame draws it): the
        // flash lights it, and its muzzle node starts the pack's smoke and the built-in flash.
        SubmitNodeStorage hand = drawHeldGun(0);
        BufferBuilder gun = new BufferBuilder();
        hand.allNodes().stream().filter(SubmitNodeStorage.CustomGeometrySubmit.class::isInstance).findFirst()
                .map(SubmitNodeStorage.CustomGeometrySubmit.class::cast).orElseThrow().renderer().render(new PoseStack().last(), gun);
        assertTrue(LightCoordsUtil.block(gun.vertices().get(0).light) > 0);
        var shown = NativeMuzzleEffects.diagnostics();
        assertEquals(before.runtimeSmokeBursts() + 1, shown.runtimeSmokeBursts(), shown.toString());
        assertEquals(before.firstFlashSubmits() + 1, shown.firstFlashSubmits(), shown.toString());
        assertEquals(lights + 1, SurfaceLights.diagnostics().muzzles());
        assertTrue(SurfaceLights.diagnostics().active() > 0);
        game.host.tick(1);
        assertEquals(particles + 4, WorldEmitterManager.getInstance().particleCount());

        // The smoke's particles are gone a few ticks later (the light's fade is SurfaceLightsTest's).
        game.host.tick(3);
        assertEquals(particles, WorldEmitterManager.getInstance().particleCount());
    }

    @Test
    void theReloadAnimationsSmokeKeyframeSpawnsABurstOfPuffsThatExpireWithinAQuarterSecond() throws Exception {
        StartedGame game = startWithRifleDisplay(gameDir);
        game.run(EntityKineticBulletTest.gun("rifle", 0, false));
        long bursts = NativeMuzzleEffects.diagnostics().smokeBursts();
        // The reload plays the display's reload animation; its keyframe at 0 reaches the held gun's muzzle on the next frame.
        IClientPlayerGunOperator.fromLocalPlayer(Minecraft.getInstance().player).reload();
        game.host.tick(1);
        var shown = NativeMuzzleEffects.diagnostics();
        assertEquals(bursts + 1, shown.smokeBursts());
        // The default count of 15 gives 3 to 14 puffs.
        assertTrue(shown.liveSmoke() >= 3 && shown.liveSmoke() <= 14, shown.toString());
        Thread.sleep(300);
        game.host.tick(1);
        assertEquals(0, NativeMuzzleEffects.diagnostics().liveSmoke());
    }
}
