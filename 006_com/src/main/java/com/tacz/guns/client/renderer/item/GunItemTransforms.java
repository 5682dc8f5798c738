/*
 * Sets up a pose for drawing a gun model in one display context. After a fixed base offset and
 * flip, the fixed, ground and two third-person contexts walk the model's matching origin path,
 * undoing each part's rotations and offsets, then apply that context's per-axis scale. Other
 * contexts get only the base step. A null TransformScale skips scaling, while node positioning
 * still runs at unit scale.
 */
package com.tacz.guns.client.renderer.item;

import com.tacz.guns.client.model.BedrockGunModel;
import com.tacz.guns.client.model.bedrock.BedrockPart;
import com.tacz.guns.client.resource.pojo.TransformScale;

import java.util.List;

import net.minecraft.class_4587;
import net.minecraft.class_7833;
import net.minecraft.class_811;

import org.joml.Vector3f;

public final class GunItemTransforms {

    private GunItemTransforms() {}

    public static void apply(class_811 context, TransformScale scale,
                             BedrockGunModel model, class_4587 pose) {
        pose.method_22904(0.5, 2.0, 0.5);
        // Negative x and y factors mirror those axes, and every later step composes on top of
        // this.
        pose.method_22905(-1, -1, 1);
        switch (context) {
            case field_4319 -> applyPositioningNode(model.getFixedOriginPath(), pose,
                    scale == null ? null : scale.getFixed());
            case field_4318 -> applyPositioningNode(model.getGroundOriginPath(), pose,
                    scale == null ? null : scale.getGround());
            case field_4320, field_4323 -> applyPositioningNode(
                    model.getThirdPersonHandOriginPath(), pose, scale == null ? null : scale.getThirdPerson());
            default -> {
                // Other display contexts have no positioning node.
            }
        }
        applyScale(context, scale, pose);
    }

    private static void applyScale(class_811 context, TransformScale scale, class_4587 pose) {
        if (scale == null) {
            return;
        }
        // Any other context yields null, so nothing is scaled.
        Vector3f value = switch (context) {
            case field_4319 -> scale.getFixed();
            case field_4318 -> scale.getGround();
            case field_4320, field_4323 -> scale.getThirdPerson();
            default -> null;
        };
        if (value == null) {
            return;
        }
        // The +1.5 and -1.5 offsets pivot the scale at y 1.5, so a y factor of 2 leaves points at
        // that height in place.
        pose.method_22904(0, 1.5, 0);
        pose.method_22905(value.x(), value.y(), value.z());
        pose.method_22904(0, -1.5, 0);
    }

    private static void applyPositioningNode(List<BedrockPart> path, class_4587 pose, Vector3f scale) {
        if (path == null) {
            return;
        }
        if (scale == null) {
            scale = new Vector3f(1, 1, 1);
        }
        pose.method_22904(0, 1.5, 0);
        // Walks the path from its last entry to its first, applying each part's three rotations
        // and then its negated offset.
        for (int i = path.size() - 1; i >= 0; i--) {
            BedrockPart part = path.get(i);
            pose.method_22907(class_7833.field_40713.rotation(part.xRot));
            pose.method_22907(class_7833.field_40715.rotation(part.yRot));
            pose.method_22907(class_7833.field_40717.rotation(part.zRot));
            if (part.getParent() != null) {
                // Child offsets are negated, scaled and divided by 16; x 8 at scale 1 gives -0.5.
                pose.method_46416(-(part.x * scale.x() / 16.0F),
                        -(part.y * scale.y() / 16.0F),
                        -(part.z * scale.z() / 16.0F));
            } else {
                // The root's y becomes (1.5 - y/16) * scale.y; y 8 at scale 1 gives 1.0.
                pose.method_46416(-(part.x * scale.x() / 16.0F),
                        (1.5F - part.y / 16.0F) * scale.y(),
                        -(part.z * scale.z() / 16.0F));
            }
        }
        // Undoes the 1.5 lift applied before the loop.
        pose.method_22904(0, -1.5, 0);
    }
}
