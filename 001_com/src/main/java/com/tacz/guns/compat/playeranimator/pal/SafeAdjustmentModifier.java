/*
 * Wraps the library's adjustment modifier so that transforms requested before the modifier has
 * ticked or been set up run with its enabled flag cleared. After the first tick or setupAnim call,
 * every call passes straight through.
 */
package com.tacz.guns.compat.playeranimator.pal;

import com.zigythebird.playeranimcore.animation.AnimationData;
import com.zigythebird.playeranimcore.animation.layered.modifier.AdjustmentModifier;
import com.zigythebird.playeranimcore.bones.PlayerAnimBone;

import java.util.Optional;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

final class SafeAdjustmentModifier extends AdjustmentModifier {
    /**
     * Set by the first tick or setupAnim and never cleared again.
     */
    private boolean dataReady = false;

    SafeAdjustmentModifier(Function<String, Optional<PartModifier>> source) {
        super(source);
    }

    @Override
    public void tick(AnimationData state) {
        super.tick(state);
        this.dataReady = true;
    }

    @Override
    public void setupAnim(AnimationData state) {
        super.setupAnim(state);
        this.dataReady = true;
    }

    @Override
    public void get3DTransform(@NotNull PlayerAnimBone bone) {
        if (!this.dataReady) {
            boolean previous = this.enabled;
            this.enabled = false;
            // The previous flag is restored in finally, so an exception from the superclass cannot
            // leave the modifier disabled.
            try {
                super.get3DTransform(bone);
            } finally {
                this.enabled = previous;
            }
            return;
        }
        super.get3DTransform(bone);
    }
}
