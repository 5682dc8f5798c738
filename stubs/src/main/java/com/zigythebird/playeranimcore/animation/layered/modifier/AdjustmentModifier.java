// Stand-in for PlayerAnimationLib's AdjustmentModifier: while enabled, adds the part modifier that
// the source gives for a bone's name to that bone's rotation and offset.
package com.zigythebird.playeranimcore.animation.layered.modifier;

import com.zigythebird.playeranimcore.animation.AnimationData;
import com.zigythebird.playeranimcore.bones.PlayerAnimBone;

import java.util.Optional;
import java.util.function.Function;

import org.joml.Vector3f;

public class AdjustmentModifier {
    private final Function<String, Optional<PartModifier>> source;
    public boolean enabled = true;

    public AdjustmentModifier(Function<String, Optional<PartModifier>> source) {
        this.source = source;
    }

    public void tick(AnimationData state) {
    }

    public void setupAnim(AnimationData state) {
    }

    public void get3DTransform(PlayerAnimBone bone) {
        if (enabled) {
            source.apply(bone.getName()).ifPresent(part -> {
                bone.rotation.add(part.rotation());
                bone.position.add(part.offset());
            });
        }
    }

    public record PartModifier(Vector3f rotation, Vector3f offset) {
    }
}
