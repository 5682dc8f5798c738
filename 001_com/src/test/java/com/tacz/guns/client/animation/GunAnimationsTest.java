package com.tacz.guns.client.animation;

import static host.StartedGame.write;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.client.animation.AnimationController;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.client.particle.NativeMuzzleEffects;
import com.tacz.guns.client.particle.NativeMuzzleEffectsTest;
import com.tacz.guns.client.resource.ClientAssetsManager;
import com.tacz.guns.entity.EntityKineticBulletTest;

import java.io.IOException;
import java.nio.file.Path;

import host.StartedGame;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeStorage;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GunAnimationsTest {
    @TempDir
    Path gameDir;

    @AfterEach
    void resetGameDir() {
        FabricLoader.getInstance().setGameDir(null);
    }

    /**
     * The test rifle, its animation file holding a draw and a reload that lift the root bone, a shoot
     * clip with a smoke keyframe and an inspect that turns the camera.
     */
    private StartedGame start(String gun) throws IOException {
        StartedGame game = NativeMuzzleEffectsTest.startWithRifleDisplay(gameDir);
        write(gameDir.resolve("tacz/gun_pack/assets/gtest/animations/rifle.json"), """
                {"animations": {
                  "draw": {"animation_length": 10, "bones": {"root": {"position": [0, 8, 0]}}},
                  "reload": {"animation_length": 2, "bones": {"root": {"position": {"0.0": [0, 0, 0], "2.0": {"pre": [0, 8, 0], "post": [0, 0, 0]}}}}},
                  "shoot": {"animation_length": 0.1, "particle_effects": {"0.0": "tacz:muzzle_flash_smoke"}},
                  "inspect": {"animation_length": 3, "bones": {"camera": {"rotation": [10, 20, 0]}}}}}""");
        ClientAssetsManager.INSTANCE.reload(Minecraft.getInstance().getResourceManager());
        game.run(gun);
        return game;
    }

    private static AnimationController heldController() {
        return TimelessAPI.getGunDisplay(Minecraft.getInstance().player.getMainHandItem()).orElseThrow()
                .getAnimationStateMachine().getAnimationController();
    }

    /** The first vertex of the held gun's model, as its first-person submit draws it. */
    private static Vector3f firstVertex() {
        SubmitNodeStorage hand = NativeMuzzleEffectsTest.drawHeldGun(0);
        BufferBuilder gun = new BufferBuilder();
        hand.allNodes().stream().filter(SubmitNodeStorage.CustomGeometrySubmit.class::isInstance).findFirst()
                .map(SubmitNodeStorage.CustomGeometrySubmit.class::cast).orElseThrow().renderer().render(new PoseStack().last(), gun);
        var vertex = gun.vertices().get(0);
        return new Vector3f(vertex.x, vertex.y, vertex.z);
    }

    @Test
    void theReloadClipMovesTheHeldGunsBoneToItsKeyframePoseHalfWay() throws Exception {
        start(EntityKineticBulletTest.gun("rifle", 0, false));
        IClientPlayerGunOperator.fromLocalPlayer(Minecraft.getInstance().player).reload();
        heldController().update(1.0);
        Vector3f halfWay = firstVertex();
        heldController().update(1.5);
        // Half way from 0 to the last keyframe's pre value of 8 pixels: 4 pixels, a quarter block above the rest pose.
        assertEquals(0.25F, halfWay.y - firstVertex().y, 1.0E-5F);
    }

    @Test
    void changingTheSelectedSlotPlaysTheDrawClipOfTheGunNowHeld() throws Exception {
        StartedGame game = start(EntityKineticBulletTest.gun("rifle", 30, true));
        // The gun taken in hand plays its draw, which holds the root bone half a block up until the clip ends.
        Vector3f drawn = firstVertex();
        heldController().update(20);
        assertEquals(0.5F, drawn.y - firstVertex().y, 1.0E-5F);
        game.run("select 1", "select 0");
        assertEquals(drawn, firstVertex());
    }

    @Test
    void aShotPlaysTheShootClipWhoseParticleKeyframeFires() throws Exception {
        StartedGame game = start(EntityKineticBulletTest.gun("rifle", 30, true));
        long bursts = NativeMuzzleEffects.diagnostics().smokeBursts();
        IClientPlayerGunOperator.fromLocalPlayer(Minecraft.getInstance().player).shoot();
        game.host.tick(1);
        assertEquals(bursts + 1, NativeMuzzleEffects.diagnostics().smokeBursts());
    }

    @Test
    void theCameraBonesRotationTurnsTheFramesCamera() throws Exception {
        StartedGame game = start(EntityKineticBulletTest.gun("rifle", 30, true));
        var player = Minecraft.getInstance().player;
        IClientPlayerGunOperator.fromLocalPlayer(player).inspect();
        game.host.tick(1);
        // The camera bone's x and y rotation add to the player's pitch and yaw.
        Quaternionf expected = new Quaternionf().rotationYXZ((float) Math.toRadians(-(player.getYRot() + 20)),
                (float) Math.toRadians(player.getXRot() + 10), 0);
        Quaternionf camera = Minecraft.getInstance().gameRenderer.mainCamera().rotation();
        assertEquals(1.0F, Math.abs(expected.dot(camera)), 1.0E-5F, camera + " " + expected);
    }
}
