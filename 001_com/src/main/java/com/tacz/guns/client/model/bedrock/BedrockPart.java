package com.tacz.guns.client.model.bedrock;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;

/**
 * A bone of a bedrock model: its offset from the parent's pivot (in pixels), its rotation
 * (radians, applied Z, Y, X), scale and visibility, its cubes and child bones.
 */
public class BedrockPart {
    public final String name;
    public float x, y, z;
    public float xRot, yRot, zRot;
    public float xScale = 1, yScale = 1, zScale = 1;
    public boolean visible = true;
    /** Drawn full-bright (reticle marks, emissive details). */
    public boolean illuminated;
    final float initialX, initialY, initialZ, initialXRot, initialYRot, initialZRot;
    @Nullable
    private BedrockPart parent;
    private final List<BedrockPart> children = new ArrayList<>();
    private final List<BedrockCube> cubes = new ArrayList<>();

    public BedrockPart(String name, float x, float y, float z, float xRot, float yRot, float zRot) {
        this.name = name;
        this.x = initialX = x;
        this.y = initialY = y;
        this.z = initialZ = z;
        this.xRot = initialXRot = xRot;
        this.yRot = initialYRot = yRot;
        this.zRot = initialZRot = zRot;
    }

    @Nullable
    public BedrockPart getParent() {
        return parent;
    }

    public List<BedrockPart> getChildren() {
        return children;
    }

    public List<BedrockCube> getCubes() {
        return cubes;
    }

    public void addChild(BedrockPart child) {
        child.parent = this;
        children.add(child);
    }

    public void translateAndRotateAndScale(PoseStack pose) {
        pose.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0 || yRot != 0 || zRot != 0) {
            pose.rotate(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
        if (xScale != 1 || yScale != 1 || zScale != 1) {
            pose.scale(xScale, yScale, zScale);
        }
    }

    /** Back to the pose the model file gives. */
    public void resetPose() {
        x = initialX;
        y = initialY;
        z = initialZ;
        xRot = initialXRot;
        yRot = initialYRot;
        zRot = initialZRot;
        xScale = yScale = zScale = 1;
    }
}
