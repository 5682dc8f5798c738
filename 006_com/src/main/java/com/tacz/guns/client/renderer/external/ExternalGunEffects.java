/*
 * Draws the third-person extras around an external gun snapshot: laser beams for the gun and for
 * each attachment model, ejected shells, and the muzzle position. renderThirdPerson configures the
 * snapshot model's display instance with the stack's current attachments, applies the third-person
 * right-hand transform, and then handles lasers, shells and finally the muzzle bone, all between
 * the pose calls at its start and end. The stack read here is the one stored in the snapshot, not
 * a fresh one.
 */
package com.tacz.guns.client.renderer.external;

import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.client.model.DisplayGunModelInstance;
import com.tacz.guns.client.model.ExternalGunModel;
import com.tacz.guns.client.model.functional.BeamRenderer;
import com.tacz.guns.client.particle.ThirdPersonMuzzleParticleManager;
import com.tacz.guns.client.renderer.block.DisplayGunGeometry;
import com.tacz.guns.client.renderer.item.GunItemRendererWrapper;
import com.tacz.guns.client.renderer.item.SbmGunTransforms;
import com.tacz.guns.client.resource.GunDisplayInstance;
import com.tacz.guns.client.resource.index.ClientAttachmentIndex;
import com.tacz.guns.client.resource.index.ClientGunIndex;

import java.util.EnumMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class ExternalGunEffects {
    private ExternalGunEffects() {
    }

    public static void renderThirdPerson(ExternalGunAppearance.Snapshot snapshot, PoseStack pose,
                                         MultiBufferSource buffers, int packedLight, int packedOverlay) {
        ItemStack stack = snapshot.stack();
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null) {
            return;
        }
        // A null attachment map ends the call before any pose change, so nothing is drawn.
        EnumMap<AttachmentType, ClientAttachmentIndex> attachments = DisplayGunGeometry.resolveAttachments(gun, stack);
        if (attachments == null) {
            return;
        }
        DisplayGunModelInstance instance = snapshot.model().displayInstance();
        // Runs before every bone query below, all of which go to this same instance.
        instance.configureGun(gun, stack, attachments);
        pose.m_85836_();
        DisplayGunGeometry.applyTransform(snapshot, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, true, pose);
        renderLasers(snapshot.model(), stack, pose, buffers);
        DisplayGunGeometry.forEachAttachmentModel(instance, pose, snapshot.useLod(), gun, stack, attachments,
                (model, texture, attached, modelPose) -> renderLasers(model, attached, modelPose, buffers));
        renderShells(snapshot, gun, pose, buffers, packedLight, packedOverlay);
        // A negative position means the model has no muzzle bone, so no muzzle matrix is captured.
        int muzzle = instance.muzzleFlashPosition();
        if (muzzle >= 0) {
            SbmGunTransforms.applyBonePivot(pose, instance, muzzle);
            // Flips X and Y, the same flip applied after each laser and shell bone pivot.
            pose.m_85841_(-1.0f, -1.0f, 1.0f);
            GunItemRendererWrapper.captureThirdPersonMuzzle(pose.m_85850_().m_252922_());
        }
        pose.m_85849_();
    }

    // Shells are only drawn for the local player's own gun
    private static void renderShells(ExternalGunAppearance.Snapshot snapshot, IGun gun, PoseStack pose,
                                     MultiBufferSource buffers, int packedLight, int packedOverlay) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // Drawn only while the third-person muzzle particle manager is tracking the local player
        // itself.
        if (player == null || ThirdPersonMuzzleParticleManager.currentEntity != player) {
            return;
        }
        GunDisplayInstance display = snapshot.display();
        ClientGunIndex gunIndex = TimelessAPI.getClientGunIndex(gun.getGunId(snapshot.stack())).orElse(null);
        if (gunIndex == null) {
            return;
        }
        // The shell renderer belongs to the display, so its shell queue is shared by every
        // snapshot of that display.
        display.getExternalShellRenderer().render(display, gunIndex.getGunData(),
                snapshot.model().displayInstance(), pose, buffers, packedLight, packedOverlay);
    }

    /**
     * Draws one beam per laser bone of the given model, at that bone's pivot with the X and Y
     * flip, passing the given stack to the beam renderer.
     */
    private static void renderLasers(ExternalGunModel model, ItemStack stack, PoseStack pose,
                                     MultiBufferSource buffers) {
        DisplayGunModelInstance instance = model.displayInstance();
        for (int laser : instance.laserBeamBones()) {
            pose.m_85836_();
            SbmGunTransforms.applyBonePivot(pose, instance, laser);
            pose.m_85841_(-1.0f, -1.0f, 1.0f);
            BeamRenderer.renderLaserBeamUnaccelerated(stack, pose,
                    ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, buffers);
            pose.m_85849_();
        }
    }
}
