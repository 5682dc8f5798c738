/*
 * Keeps a bounded queue of ejected shells for one gun display and draws them as simple
 * projectiles. addShell records an origin index and a random velocity offset. render first drops
 * shells from another GunTime epoch or older than the ejection's living time, then picks the shell
 * model from the display or falls back to the gun's ammo index. It captures each new shell's
 * origin bone pose once, after which renderShell moves the shell along a constant-acceleration
 * path from that frozen pose.
 */
package com.tacz.guns.client.renderer.external;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.client.model.BedrockAmmoModel;
import com.tacz.guns.client.model.DisplayGunModelInstance;
import com.tacz.guns.client.renderer.item.SbmGunTransforms;
import com.tacz.guns.client.resource.GunDisplayInstance;
import com.tacz.guns.client.resource.index.ClientAmmoIndex;
import com.tacz.guns.client.resource.pojo.display.gun.ShellEjection;
import com.tacz.guns.compat.oculus.OculusCompat;
import com.tacz.guns.resource.pojo.data.gun.GunData;
import com.tacz.guns.util.time.GunTime;

import java.util.concurrent.ConcurrentLinkedDeque;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class ExternalShellRenderer {
    /**
     * When the queue already holds 128 shells, the oldest is dropped before the new one is added.
     */
    private static final int MAX_SHELLS = 128;
    private final ConcurrentLinkedDeque<Shell> shells = new ConcurrentLinkedDeque<>();

    /**
     * origin indexes shellOriginBones; negative values are ignored here, while too-large values
     * are only caught at render time.
     */
    public void addShell(int origin, Vector3f randomVelocity) {
        if (origin < 0) {
            return;
        }
        if (this.shells.size() >= MAX_SHELLS) {
            this.shells.pollFirst();
        }
        // Each component is drawn from [0, v) because Math.random returns values in [0, 1); for
        // example a randomVelocity of (0.2, 0, 0.1) gives an x offset below 0.2 and a y offset of
        // exactly 0.
        Vector3f randomOffset = new Vector3f((float) (Math.random() * randomVelocity.x()),
                (float) (Math.random() * randomVelocity.y()),
                (float) (Math.random() * randomVelocity.z()));
        this.shells.offerLast(new Shell(origin, randomOffset));
    }

    public void render(GunDisplayInstance display, GunData gunData,
                       DisplayGunModelInstance instance, PoseStack modelPose,
                       MultiBufferSource buffers, int packedLight, int packedOverlay) {
        // During the shadow pass nothing is aged, captured or drawn.
        if (OculusCompat.isRenderShadow()) {
            return;
        }
        ShellEjection ejection = display.getShellEjection();
        // Without an ejection setting the queue is emptied, so shells never pile up for displays
        // that cannot show them.
        if (ejection == null) {
            this.shells.clear();
            return;
        }
        long now = GunTime.nowMillis();
        long epoch = GunTime.epoch();
        // Living time is in seconds; 1.5 becomes 1500 ms, and shells from an earlier epoch are
        // dropped whatever their age.
        long lifetime = (long) (ejection.getLivingTime() * 1000);
        this.shells.removeIf(shell -> shell.epoch != epoch || now - shell.timestamp > lifetime);
        if (this.shells.isEmpty()) {
            return;
        }

        BedrockAmmoModel model = display.getShellModel();
        ResourceLocation texture = display.getShellTextureLocation();
        // If either the display's model or texture is missing, both are replaced by the ammo
        // index's pair.
        if (model == null || texture == null) {
            ClientAmmoIndex ammoIndex = TimelessAPI.getClientAmmoIndex(gunData.getAmmoId()).orElse(null);
            if (ammoIndex == null) {
                return;
            }
            model = ammoIndex.getShellModel();
            texture = ammoIndex.getShellTextureLocation();
        }
        if (model == null || texture == null) {
            return;
        }

        int[] origins = instance.shellOriginBones();
        for (Shell shell : this.shells) {
            // The origin bone pose is captured once, on the first frame the shell is drawn
            if (shell.pose == null) {
                // A shell whose origin exceeds this model's bone list is skipped each frame but
                // stays queued until it expires.
                if (shell.origin >= origins.length) {
                    continue;
                }
                modelPose.m_85836_();
                SbmGunTransforms.applyBonePivot(modelPose, instance, origins[shell.origin]);
                modelPose.m_85841_(-1.0f, -1.0f, 1.0f);
                // The matrices are copied, so later changes to modelPose do not move the shell;
                // from here on it ignores the gun's motion.
                shell.pose = new Matrix4f(modelPose.m_85850_().m_252922_());
                shell.normal = new Matrix3f(modelPose.m_85850_().m_252943_());
                modelPose.m_85849_();
            }
            renderShell(shell, now, ejection, model, texture, buffers, packedLight, packedOverlay);
        }
    }

    private static void renderShell(Shell shell, long now, ShellEjection ejection,
                                    BedrockAmmoModel model, ResourceLocation texture,
                                    MultiBufferSource buffers, int packedLight, int packedOverlay) {
        PoseStack pose = new PoseStack();
        // A fresh PoseStack starts from the frozen origin pose instead of the current gun pose.
        pose.m_85850_().m_252922_().set(shell.pose);
        pose.m_85850_().m_252943_().set(shell.normal);
        double time = (now - shell.timestamp) / 1000.0;
        Vector3f velocity = ejection.getInitialVelocity();
        Vector3f acceleration = ejection.getAcceleration();
        Vector3f angularVelocity = ejection.getAngularVelocity();
        // Displacement per axis is (v + offset)·t + a·t²/2; with v = 2, offset 0.5, a = −1 and t =
        // 0.5 s, this gives 1.25 − 0.125 = 1.125.
        double x = (velocity.x() + shell.randomOffset.x()) * time
                + 0.5 * acceleration.x() * time * time;
        double y = (velocity.y() + shell.randomOffset.y()) * time
                + 0.5 * acceleration.y() * time * time;
        double z = (velocity.z() + shell.randomOffset.z()) * time
                + 0.5 * acceleration.z() * time * time;
        // x and y are negated to match the X and Y flip applied when the origin pose was captured.
        pose.m_85837_(-x, -y, z);
        // Each rotation angle grows linearly with time at the ejection's angular velocity for that
        // axis.
        pose.m_252781_(Axis.f_252495_.m_252977_((float) (time * angularVelocity.x())));
        pose.m_252781_(Axis.f_252392_.m_252977_((float) (time * angularVelocity.y())));
        pose.m_252781_(Axis.f_252403_.m_252977_((float) (time * angularVelocity.z())));
        // Applied after the rotations, so this fixed offset is carried in the shell's spinning
        // frame.
        pose.m_85837_(0.0, -1.5, 0.0);
        model.render(pose, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                RenderType.m_110452_(texture), packedLight, packedOverlay, buffers);
    }

    /**
     * The timestamp and epoch are taken when the shell is created; pose and normal stay null until
     * render first captures them.
     */
    private static final class Shell {
        final int origin;
        final long timestamp = GunTime.nowMillis();
        final long epoch = GunTime.epoch();
        final Vector3f randomOffset;
        Matrix4f pose;
        Matrix3f normal;

        Shell(int origin, Vector3f randomOffset) {
            this.origin = origin;
            this.randomOffset = randomOffset;
        }
    }
}
