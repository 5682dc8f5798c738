package com.tacz.guns.client.renderer.item;

import cn.syvenia.tacz.compat.fabric.BuiltinItemRendererRegistry;
import cn.syvenia.tacz.compat.meshloader.model.TaczPolyMeshGunModel;
import cn.syvenia.tacz.compat.meshloader.render.ScreenRenderTracker;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.client.animation.screen.RefitTransform;
import com.tacz.guns.client.model.BedrockGunModel;
import com.tacz.guns.client.model.IFunctionalSubmitter;
import com.tacz.guns.client.model.bedrock.BedrockPart;
import com.tacz.guns.client.model.functional.ImpactMarkerRender;
import com.tacz.guns.client.model.functional.MuzzleFlashRender;
import com.tacz.guns.client.model.papi.TextShowPapi;
import com.tacz.guns.client.particle.AnimationParticleDispatcher;
import com.tacz.guns.client.particle.NativeMuzzleEffects;
import com.tacz.guns.client.render.ViewmodelFlash;
import com.tacz.guns.client.render.scope.ScopeBodyRenderTypes;
import com.tacz.guns.client.renderer.feature.GunModelFeatureRenderer;
import com.tacz.guns.client.resource.GunDisplayInstance;
import com.tacz.guns.client.resource.pojo.display.gun.TextShow;
import com.tacz.guns.client.tuning.ViewmodelPosition;
import com.tacz.guns.compat.ysm.YsmCompat;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws a gun item from its display: the bedrock model and its attachments (lit by the muzzle flash
 * in first person; the external or LOD rig elsewhere; a poly mesh through its feature renderer), its
 * muzzle-flash node (flash, smoke, surface-light locator), the texts its nodes show, the rangefinder's
 * impact marker and its animation particles. Also converts first-person muzzle poses, drawn in view
 * space with the hand's field of view, into the world.
 */
public class GunItemRendererWrapper implements BuiltinItemRendererRegistry.DynamicItemRenderer {
    /** Set while the main hand's gun of the entity being drawn is submitted. */
    public static boolean IS_MAIN_HAND_SUBMIT;
    /** The node the muzzle effects are anchored to. */
    private static final String MUZZLE = "muzzle_flash";
    /** The hand is drawn with this field of view, whatever the player's setting. */
    private static final double HAND_FOV = 70.0;

    @Override
    public void submit(ItemStack stack, ItemDisplayContext context, PoseStack pose, SubmitNodeCollector collector,
                       int light, int overlay) {
        GunDisplayInstance display = TimelessAPI.getGunDisplay(stack).orElse(null);
        if (display == null) return;
        // Where the gun is not the first-person viewmodel it is drawn with its external or LOD rig, once baked.
        Pair<BedrockGunModel, Identifier> rig = context.firstPerson() ? null : display.getExternalRig();
        BedrockGunModel model = rig == null ? display.getGunModel() : rig.getLeft();
        Identifier texture = rig == null ? display.getModelTexture() : rig.getRight();
        // The first-person gun takes the pose of its playing animation; elsewhere the model is drawn at rest.
        if (context.firstPerson() && display.getAnimationStateMachine() != null) {
            model.applyAnimation(display.getAnimationStateMachine().getAnimationController());
        } else {
            model.cleanAnimationTransform();
        }
        boolean previous = IS_MAIN_HAND_SUBMIT;
        IS_MAIN_HAND_SUBMIT = context.firstPerson() || context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
        // The local player's own gun: its viewmodel, or the gun in its hand seen in third person.
        LocalPlayer self = Minecraft.getInstance().player;
        boolean own = context.firstPerson() || self != null && NativeMuzzleEffects.currentOwner() == self.getId();
        if (own) YsmCompat.beginSelfFlashPass();
        pose.pushPose();
        try {
            if (context.firstPerson()) {
                // The hip position tuning; its offsets are made for the bedrock model's mirrored x and y.
                Matrix4f positioning = new Matrix4f().scaling(-1, -1, 1).mul(pose.last().pose());
                float partialTick = Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false);
                ViewmodelPosition.apply(positioning, IClientPlayerGunOperator.fromLocalPlayer(Minecraft.getInstance().player)
                        .getClientAimingProgress(partialTick), RefitTransform.getOpeningProgress());
                pose.last().pose().set(positioning.scaleLocal(-1, -1, 1));
            }
            PoseStack.Pose at = pose.last().copy();
            IntConsumer body = lit -> {
                GunAttachmentRenderer.submit(stack, model, at, context, collector, lit, overlay);
                // A poly mesh goes to its feature renderer, drawn on the GPU after the world's solid
                // features; a screen, drawn after that flush, gets the bedrock cubes.
                if (model instanceof TaczPolyMeshGunModel mesh && mesh.getMesh() != null && !ScreenRenderTracker.isExtractingScreen()) {
                    collector.submitCustomFeature(GunModelFeatureRenderer.TYPE, new GunModelFeatureRenderer.Submit(mesh, new Matrix4f(at.pose()), lit));
                    return;
                }
                collector.submitCustomGeometry(pose, RenderTypes.entityCutout(texture), (p, buffer) -> {
                    PoseStack drawn = new PoseStack();
                    drawn.last().pose().set(p.pose());
                    drawn.last().normal().set(p.normal());
                    model.render(drawn, buffer, context, lit, overlay);
                });
            };
            // In first person the muzzle flash lights the viewmodel.
            if (context.firstPerson()) {
                ViewmodelFlash.submit(stack, light, body);
            } else {
                body.accept(light);
            }
            BedrockPart muzzle = model.getNode(MUZZLE);
            if (muzzle != null) {
                PoseStack muzzlePose = nodePose(at, muzzle);
                var extraction = new IFunctionalSubmitter.ExtractionContext(context, light, muzzlePose);
                MuzzleFlashRender.extract(stack, extraction);
                extraction.submitTo(collector);
            }
            // The texts and the rangefinder's impact marker are on the viewmodel; the external rig hides them.
            Map<String, TextShow> texts = display.getDisplay().getTextShows();
            if (texts != null && context.firstPerson()) {
                texts.forEach((name, show) -> {
                    BedrockPart node = model.getNode(name);
                    if (node == null) return;
                    // The text's raster, as the impact marker's: x and z mirrored, a font pixel 1/150 of bone space.
                    PoseStack textPose = nodePose(at, node);
                    textPose.mulPose(Axis.ZP.rotationDegrees(180.0F));
                    textPose.scale(1.0F / 150.0F, -1.0F / 150.0F, -1.0F / 150.0F);
                    collector.submitText(textPose, 0, 0, Component.literal(TextShowPapi.fill(stack, show)).getVisualOrderText(), false,
                            Font.DisplayMode.NORMAL, light, -1, 0, 0);
                });
                BedrockPart marker = model.getNode(ImpactMarkerRender.NODE);
                ImpactMarkerRender impact = marker == null ? null : ImpactMarkerRender.of(chain(marker), texts);
                if (impact != null) {
                    impact.submit(stack, nodePose(at, null), collector, ScopeBodyRenderTypes.maskReadyForViewmodel(true), overlay);
                }
            }
            AnimationParticleDispatcher.submit(stack, model, pose, context, collector, light);
        } finally {
            pose.popPose();
            IS_MAIN_HAND_SUBMIT = previous;
            if (own) YsmCompat.endSelfFlashPass();
        }
    }

    /** The node's bones from the root down. */
    private static List<BedrockPart> chain(@Nullable BedrockPart node) {
        Deque<BedrockPart> chain = new ArrayDeque<>();
        for (BedrockPart p = node; p != null; p = p.getParent()) chain.push(p);
        return List.copyOf(chain);
    }

    /** The root pose moved through the node's bones (none for a null node). */
    static PoseStack nodePose(PoseStack.Pose root, @Nullable BedrockPart node) {
        PoseStack pose = new PoseStack();
        pose.last().pose().set(root.pose());
        pose.last().normal().set(root.normal());
        chain(node).forEach(part -> part.translateAndRotateAndScale(pose));
        return pose;
    }

    private static double itemFov() {
        return HAND_FOV;
    }

    private static double worldFov() {
        return Minecraft.getInstance().options.fov().get();
    }

    /**
     * A first-person pose (view space, drawn with the hand's field of view) in world coordinates:
     * its sideways offset is spread to the world's field of view, then it is turned by the camera
     * and moved to the camera's position.
     */
    public static Matrix4f muzzleWorldPose(Matrix4f viewPose) {
        Vector3f at = viewPose.getTranslation(new Vector3f());
        Vector3f spread = FirstPersonRenderMath.muzzleOffset(at.x, at.y, at.z, itemFov(), worldFov(), new Vector3f());
        var camera = Minecraft.getInstance().gameRenderer.mainCamera();
        Vec3 position = camera.position();
        return new Matrix4f().translation((float) position.x, (float) position.y, (float) position.z)
                .rotate(camera.rotation()).mul(new Matrix4f(viewPose).setTranslation(spread));
    }

    /** How much bigger first-person effects are in the world than on the hand's model. */
    public static float muzzleWorldScale() {
        return (float) FirstPersonRenderMath.lateralFovScale(itemFov(), worldFov());
    }

    /** The muzzle pose relative to the camera, for first- and third-person locators alike. */
    public static Matrix4f surfaceLocator(Matrix4f locator, boolean first) {
        if (!first) return new Matrix4f(locator);
        Vec3 camera = Minecraft.getInstance().gameRenderer.mainCamera().position();
        return muzzleWorldPose(locator).translateLocal((float) -camera.x, (float) -camera.y, (float) -camera.z);
    }
}
