package com.belvevik.bertsarmor.item;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;

/**
 * The humanoid bone an OBJ armor piece follows, with the offset (in blocks) from the bone's pivot
 * to the piece's origin. Skirts hang between both legs; their bone is the body.
 */
public enum ObjArmorBodyPart {
    HEAD(0.0F, 0.0F, 0.0F),
    BODY(0.0F, 0.0F, 0.0F),
    RIGHT_ARM(0.0F, 0.0F, 0.0F),
    LEFT_ARM(0.0F, 0.0F, 0.0F),
    RIGHT_LEG(0.0F, 0.0F, 0.0F),
    LEFT_LEG(0.0F, 0.0F, 0.0F),
    SKIRT_FRONT(0.0F, 0.0F, 0.0F),
    SKIRT_BACK(0.0F, 0.0F, 0.0F);

    private final float offsetX;
    private final float offsetY;
    private final float offsetZ;

    ObjArmorBodyPart(float offsetX, float offsetY, float offsetZ) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;
    }

    public boolean isSkirt() {
        return this == SKIRT_FRONT || this == SKIRT_BACK;
    }

    public ModelPart getPart(HumanoidModel<?> model) {
        return switch (this) {
            case HEAD -> model.head;
            case BODY, SKIRT_FRONT, SKIRT_BACK -> model.body;
            case RIGHT_ARM -> model.rightArm;
            case LEFT_ARM -> model.leftArm;
            case RIGHT_LEG -> model.rightLeg;
            case LEFT_LEG -> model.leftLeg;
        };
    }

    public float offsetX() {
        return offsetX;
    }

    public float offsetY() {
        return offsetY;
    }

    public float offsetZ() {
        return offsetZ;
    }
}
