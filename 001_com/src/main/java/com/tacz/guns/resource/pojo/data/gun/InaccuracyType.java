package com.tacz.guns.resource.pojo.data.gun;

import com.google.gson.annotations.SerializedName;
import com.tacz.guns.api.entity.IGunOperator;

import java.util.function.DoubleSupplier;

import net.minecraft.world.entity.LivingEntity;

/**
 * The shooter's stance, each with its own inaccuracy in gun data.
 */
public enum InaccuracyType {
    @SerializedName("stand")
    STAND,
    @SerializedName("move")
    MOVE,
    @SerializedName("sneak")
    SNEAK,
    @SerializedName("lie")
    LIE,
    @SerializedName("aim")
    AIM;

    /** Below this distance moved since the last tick (blocks) the shooter counts as standing still. */
    private static final double MOVE_THRESHOLD = 0.01;

    /** The shooter's stance now: fully aimed, sneaking, moving or standing. */
    public static InaccuracyType getInaccuracyType(LivingEntity entity, DoubleSupplier movedDistance) {
        if (IGunOperator.fromLivingEntity(entity).getSynAimingProgress() >= 1.0F) {
            return AIM;
        }
        if (entity.isShiftKeyDown()) {
            return SNEAK;
        }
        return movedDistance.getAsDouble() > MOVE_THRESHOLD ? MOVE : STAND;
    }

    public boolean isAim() {
        return this == AIM;
    }
}
