package com.belvevik.bertsarmor.client.model;

import com.belvevik.bertsarmor.item.ObjArmorBodyPart;
import com.belvevik.bertsarmor.item.ObjArmorDefinition;
import com.belvevik.bertsarmor.item.ObjArmorPiece;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

/**
 * A humanoid armor model whose geometry is the OBJ pieces of its definition: each piece is drawn
 * in the pose of the bone it follows, skirts between both legs.
 */
public class ObjArmorHumanoidModel<S extends HumanoidRenderState> extends HumanoidModel<S> {
    private final ObjArmorDefinition preset;

    public ObjArmorHumanoidModel(ModelPart root, ObjArmorDefinition preset) {
        super(root);
        this.preset = preset;
    }

    public ObjArmorDefinition preset() {
        return preset;
    }

    /** Draws every piece whose mesh can be read; tint is ARGB. */
    public void renderObjToBuffer(PoseStack poses, VertexConsumer consumer, int light, int overlay, int tint) {
        float alpha = (tint >>> 24) / 255.0F;
        float red = (tint >> 16 & 255) / 255.0F;
        float green = (tint >> 8 & 255) / 255.0F;
        float blue = (tint & 255) / 255.0F;
        for (ObjArmorPiece piece : preset.pieces()) {
            RawObjMesh mesh = RawObjMeshCache.get(piece.objLocation());
            if (mesh == null) {
                continue;
            }
            poses.pushPose();
            applyPart(piece.bodyPart(), poses);
            mesh.render(poses, consumer, light, overlay, red, green, blue, alpha);
            poses.popPose();
        }
    }

    private void applyPart(ObjArmorBodyPart part, PoseStack poses) {
        if (part.isSkirt()) {
            // The front panel follows the leg that swings forward (smaller xRot), the back the other.
            float rotX = part == ObjArmorBodyPart.SKIRT_FRONT ? Math.min(leftLeg.xRot, rightLeg.xRot) : Math.max(leftLeg.xRot, rightLeg.xRot);
            poses.translate((leftLeg.x + rightLeg.x) / 32.0F, (leftLeg.y + rightLeg.y) / 32.0F, (leftLeg.z + rightLeg.z) / 32.0F);
            if (leftLeg.zRot != 0.0F) poses.mulPose(Axis.ZP.rotation(leftLeg.zRot));
            if (leftLeg.yRot != 0.0F) poses.mulPose(Axis.YP.rotation(leftLeg.yRot));
            if (rotX != 0.0F) poses.mulPose(Axis.XP.rotation(rotX));
        } else {
            part.getPart(this).translateAndRotate(poses);
        }
        poses.translate(part.offsetX(), part.offsetY(), part.offsetZ());
    }
}
