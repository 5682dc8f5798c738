package com.tacz.guns.client.particle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import host.StartedGame;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

class NativeMuzzleEffectsTest {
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
