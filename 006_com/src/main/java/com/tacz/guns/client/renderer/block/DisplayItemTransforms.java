package com.tacz.guns.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.core.Direction;

public class DisplayItemTransforms {
    private DisplayItemTransforms() {
    }

    /**
     * Order matters: centre the block, turn to face, move along the turned axes, spin in the
     * plane, then halve the size.
     */
    public static void apply(PoseStack poseStack, Direction facing, double x, double y, double offset, int rotation) {
        poseStack.translate(0.5, 0.5, 0.5);
        // Turn around Y by the facing, so the following offset is applied along the rotated local Z axis.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - facing.get2DDataValue() * 90.0F));
        poseStack.translate(x, y, offset);
        // Rotation counts steps of 45 degrees, so a value of 2 turns the item 90 degrees.
        poseStack.mulPose(Axis.ZP.rotationDegrees(rotation * 45.0F));
        poseStack.scale(0.5F, 0.5F, 0.5F);
    }
}
