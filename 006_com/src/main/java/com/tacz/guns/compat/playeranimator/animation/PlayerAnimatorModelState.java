package com.tacz.guns.compat.playeranimator.animation;

import dev.kosmx.playerAnim.core.impl.AnimationProcessor;
import dev.kosmx.playerAnim.core.util.Pair;
import dev.kosmx.playerAnim.core.util.SetableSupplier;
import dev.kosmx.playerAnim.impl.IMutableModel;
import dev.kosmx.playerAnim.impl.animation.IBendHelper;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.class_591;
import net.minecraft.class_630;

/**
 * Saves and restores the PlayerAnimator state of a player model: its emote supplier and the bends
 * of its body, arm and leg parts.
 */
public final class PlayerAnimatorModelState {

    private PlayerAnimatorModelState() {
    }

    /**
     * Snapshots PlayerAnimator's current emote processor + bend state and returns a closure that
     * restores both onto {@code model}. Returns a no-op when {@code model} isn't a PlayerAnimator
     * mutable model.
     */
    public static Runnable capture(class_591<?> model) {
        if (!(model instanceof IMutableModel)) {
            return () -> {
            };
        }
        IMutableModel mutableModel = (IMutableModel) model;
        SetableSupplier<AnimationProcessor> emoteSupplierObj = mutableModel.getEmoteSupplier();
        // The processor is read now, not when the closure runs, so restore brings back the one
        // active at capture even if the supplier is repointed later.
        AnimationProcessor emote = emoteSupplierObj.get();

        // Keys are the part objects themselves, compared by reference, because those exact
        // instances are bent again on restore.
        Map<class_630, Pair<Float, Float>> bendData = new IdentityHashMap<>();
        // each bend name covers a part and its outer layer
        captureBend(bendData, emote, "torso", model.field_3391, model.field_3483);
        captureBend(bendData, emote, "leftArm", model.field_27433, model.field_3484);
        captureBend(bendData, emote, "rightArm", model.field_3401, model.field_3486);
        captureBend(bendData, emote, "leftLeg", model.field_3397, model.field_3482);
        captureBend(bendData, emote, "rightLeg", model.field_3392, model.field_3479);

        return () -> {
            // The captured processor is put back into the same supplier object, and that object is
            // reinstalled on the model, so both are restored.
            emoteSupplierObj.set(emote);
            mutableModel.setEmoteSupplier(emoteSupplierObj);
            bendData.forEach((part, bend) -> IBendHelper.INSTANCE.bend(part, bend));
        };
    }

    private static void captureBend(Map<class_630, Pair<Float, Float>> bendData, AnimationProcessor processor,
                                    String namePart, class_630... parts) {
        // With no active processor, every listed part records a null bend, and that null is what
        // restore passes to bend.
        Pair<Float, Float> bend = processor == null ? null : processor.getBend(namePart);
        if (processor != null && "torso".equals(namePart)) {
            // the torso bend is combined with the body bend
            Pair<Float, Float> bodyBend = processor.getBend("body");
            bend = new Pair<>(bend.getLeft() + bodyBend.getLeft(), bend.getRight() + bodyBend.getRight());
        }
        for (class_630 part : parts) {
            bendData.put(part, bend);
        }
    }
}
