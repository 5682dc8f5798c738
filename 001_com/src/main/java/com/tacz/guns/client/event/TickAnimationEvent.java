package com.tacz.guns.client.event;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.util.time.GunTime;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

/**
 * Advances the animation of the gun in hand by the gun clock's time since the last call (ticks and
 * frames), and turns the camera by the rotation of its camera node.
 */
public final class TickAnimationEvent {
    private static long lastNanos = -1L;

    private TickAnimationEvent() {
    }

    public static void tickAnimation(Minecraft client) {
        long now = GunTime.nowNanos();
        double seconds = lastNanos < 0 ? 0 : (now - lastNanos) / 1.0E9;
        lastNanos = now;
        LocalPlayer player = client.player;
        if (player == null || seconds <= 0) {
            return;
        }
        ItemStack stack = player.getMainHandItem();
        Vector3f camera = new Vector3f();
        TimelessAPI.getGunDisplay(stack).ifPresent(display -> {
            var stateMachine = display.getAnimationStateMachine();
            if (stateMachine != null) {
                stateMachine.getContext().setCurrentGunItem(stack);
                stateMachine.getAnimationController().update(seconds);
                stateMachine.getAnimationController().pose((bone, rotation, position, scale) -> {
                    if (bone.equals(CameraSetupEvent.CAMERA_NODE) && rotation != null) camera.set(rotation);
                });
            }
        });
        CameraSetupEvent.setCameraAnimation(camera.x, camera.y, camera.z);
    }
}
