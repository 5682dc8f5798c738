/*
 * Declares a first-person animation instance that tracks its current item, advances by a time
 * delta, and exposes current and cached poses, camera rotation, and draw and put-away triggers.
 */
package com.github.solnora.simplebedrockmodel.v1.client.animation;

import com.maydaymemory.mae.basic.Pose;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;
import org.joml.Quaternionf;

public interface IFPAnimationInstance {
    ItemStack currentItem();

    Pose getPose();

    void tick(float delta);

    @NotNull Quaternionf getCameraRotation();

    void setCameraRotation(@NotNull Quaternionf quaternion);

    Pose getCachedPose();

    void updateItem(ItemStack stack);

    void triggerDraw();

    void triggerPutAway();
}
