/*
 * Places a gun model at a named anchor bone of an external SimpleBedrockModel model. apply walks
 * from the anchor through each parent to the root, rotating by each bone's bind Euler angles and
 * translating by its bind offset, all between two basis flips. The fixed, ground and third-person
 * entry points differ only in the anchor name. applyBonePivot uses a display instance's global
 * bone transform instead.
 */
package com.tacz.guns.client.renderer.item;

import com.github.solnora.simplebedrockmodel.v2.common.model.baked.BakedBoneDefinition;
import com.github.solnora.simplebedrockmodel.v2.common.model.runtime.BoneDefinition;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.tacz.guns.client.model.DisplayGunModelInstance;
import com.tacz.guns.client.model.ExternalGunModel;

import org.joml.Vector3f;

/** Converts into the SimpleBedrockModel basis and applies the bind-pose chain from an anchor bone up to the root. */
public class SbmGunTransforms {
    private SbmGunTransforms() {}

    public static void applyFixed(PoseStack pose, ExternalGunModel external, Vector3f configuredScale) {
        apply(pose, external, "fixed", configuredScale);
    }

    public static void applyGround(PoseStack pose, ExternalGunModel external, Vector3f configuredScale) {
        apply(pose, external, "ground", configuredScale);
    }

    public static void applyThirdPerson(PoseStack pose, ExternalGunModel external, Vector3f configuredScale) {
        apply(pose, external, "thirdperson_hand", configuredScale);
    }

    public static void apply(PoseStack pose, ExternalGunModel external, String anchor, Vector3f configuredScale) {
        // A null scale means unit scale for the offsets and no extra scale call at the end.
        Vector3f scale = configuredScale == null ? new Vector3f(1.0f, 1.0f, 1.0f) : configuredScale;
        bedrockToSbm(pose);
        pose.m_85837_(0.0D, 1.5D, 0.0D);
        BakedBoneDefinition[] bones = external.model().bones();
        // The loop stops after the bone whose parentIndex is negative, the root. If the anchor
        // lookup gives a negative index, no bone is applied.
        for (int index = external.model().getIndex(anchor); index >= 0; index = bones[index].parentIndex()) {
            BakedBoneDefinition bone = bones[index];
            Vector3f rotation = bone.bindEulerRotation();
            pose.m_252781_(Axis.f_252529_.m_252961_(rotation.x()));
            pose.m_252781_(Axis.f_252436_.m_252961_(rotation.y()));
            pose.m_252781_(Axis.f_252393_.m_252961_(rotation.z()));
            // Child bones give their bind offset in pixels, so it is divided by 16. For example,
            // bindX 8 at scale 1 moves 0.5. The root's pivot is used without that division, and Z
            // is negated in both cases.
            if (bone.parentIndex() >= 0) {
                pose.m_252880_(
                    bone.bindX() * scale.x() / 16.0f,
                    bone.bindY() * scale.y() / 16.0f,
                    -bone.bindZ() * scale.z() / 16.0f);
            } else {
                pose.m_252880_(
                    bone.pivotX() * scale.x(),
                    bone.pivotY() * scale.y(),
                    -bone.pivotZ() * scale.z());
            }
        }
        if (configuredScale != null) {
            pose.m_85841_(scale.x(), scale.y(), scale.z());
        }
        pose.m_85837_(0.0D, -1.5D, 0.0D);
        // The flips come in a pair, so their X and Y mirrors cancel and only the bone chain
        // between them changes the result.
        bedrockToSbm(pose);
    }

    public static void bedrockToSbm(PoseStack pose) {
        // Mirrors X and Y and then raises by 1.5. A point at height 0 ends at 1.5, and a point at
        // 1.5 ends at 0.
        pose.m_85837_(0.0D, 1.5D, 0.0D);
        pose.m_85841_(-1.0F, -1.0F, 1.0F);
    }

    public static void applyBonePivot(PoseStack pose, DisplayGunModelInstance model, int index) {
        // Brings the pose into the bone's global frame, then moves to its pivot, which is not
        // divided by 16 here.
        model.mulGlobalTransform(pose, index);
        BoneDefinition bone = model.getBone(index).definition();
        pose.m_252880_(bone.pivotX(), bone.pivotY(), bone.pivotZ());
    }
}
