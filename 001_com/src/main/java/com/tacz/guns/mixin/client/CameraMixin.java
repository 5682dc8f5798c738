/*
 * Runs after Camera.setup has placed the camera, posts its yaw and pitch with a zero roll, then
 * rebuilds the rotation from the event's values.
 */
package com.tacz.guns.mixin.client;

import cn.syvenia.simplebedrockmodel.api.event.ViewportEvent;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

import org.joml.Quaternionf;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Posts the set-up camera's angles to ViewportEvent.CAMERA and turns the camera to what the listeners leave. */
@Mixin(Camera.class)
public abstract class CameraMixin {
    /**
     * The camera's orientation quaternion, which setRotation rebuilds; the roll is applied to it
     * directly since setRotation takes only yaw and pitch.
     */
    @Shadow
    @Final
    private Quaternionf rotation;

    @Shadow
    public abstract float getYRot();

    @Shadow
    public abstract float getXRot();

    @Shadow
    protected abstract void setRotation(float yRot, float xRot);

    @Inject(method = "setup", at = @At("TAIL"))
    private void tacz$postCameraAngles(CallbackInfo ci) {
        float partialTick = Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(true);
        // Roll starts at 0.0, so it is non-zero only when a listener sets one.
        ViewportEvent.ComputeCameraAngles event = ViewportEvent.ComputeCameraAngles.post((Camera) (Object) this, partialTick,
                getYRot(), getXRot(), 0.0F);
        // setRotation overwrites the whole quaternion, so the roll must be applied after this call
        // or it would be lost.
        setRotation(event.getYaw(), event.getPitch());
        if (event.getRoll() != 0.0F) {
            // The event's roll is in degrees and rotateZ takes radians: a roll of 90 becomes about
            // 1.5708.
            rotation.rotateZ((float) Math.toRadians(event.getRoll()));
        }
    }
}
