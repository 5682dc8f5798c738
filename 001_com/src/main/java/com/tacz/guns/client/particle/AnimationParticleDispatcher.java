/*
 * Plays the particle events of a gun's animation at model locators while the gun is being
 * submitted for rendering. submit first refreshes world emitter anchors for the owning entity. It
 * then takes events from the local animation controller, forwarding each to
 * RemoteAnimationParticles, or, for another entity, from that entity's remote queue. For each
 * event it builds the locator pose and tries three backends in order: a Snowstorm definition bound
 * to the locator, a native muzzle profile, then a parameterless registry particle. WARNED logs
 * each distinct failure once until clear, and submitted counts every successful play.
 */
package com.tacz.guns.client.particle;

import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.GunMod;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.client.animation.AnimationParticleEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.client.model.BedrockGunModel;
import com.tacz.guns.client.model.bedrock.BedrockPart;
import com.tacz.guns.client.particle.bedrock.particle.data.ParticleEffectDefinition;
import com.tacz.guns.client.particle.bedrock.particle.resource.ParticleDefinitionLoader;
import com.tacz.guns.client.particle.bedrock.particle.runtime.ParticleEmitterInstance;
import com.tacz.guns.client.particle.bedrock.particle.world.WorldEmitterManager;
import com.tacz.guns.client.renderer.item.GunItemRendererWrapper;
import com.tacz.guns.client.resource.GunDisplayInstance;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Draining point for the animation particle event queue. */
public final class AnimationParticleDispatcher {
    /**
     * Holds warning keys already logged; add returning false suppresses the repeat.
     */
    private static final Set<String> WARNED = new HashSet<>();
    /**
     * Running total of played events; clear leaves it untouched.
     */
    private static long submitted;

    private AnimationParticleDispatcher() {
    }

    public static long submitted() {
        return submitted;
    }

    public static void clear() {
        WARNED.clear();
    }

    private static void warn(String key) {
        if (WARNED.add(key)) {
            GunMod.LOGGER.warn("Animation particle not played: {}", key);
        }
    }

    public static void submit(ItemStack stack, BedrockGunModel model, PoseStack matrices,
                              ItemDisplayContext displayMode, SubmitNodeCollector submitNodeCollector, int packedLight) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null || displayMode == null) {
            return;
        }
        boolean firstPerson = displayMode.firstPerson();
        // Outside first person, only the main-hand submit plays events.
        if (!firstPerson && !GunItemRendererWrapper.IS_MAIN_HAND_SUBMIT) {
            return;
        }
        IGun iGun = IGun.getIGunOrNull(stack);
        if (iGun == null) {
            return;
        }
        // First person belongs to the local player; otherwise to the entity being rendered.
        int owner = firstPerson ? minecraft.player.getId() : NativeMuzzleEffects.currentOwner();
        WorldEmitterManager emitters = WorldEmitterManager.getInstance();
        // Anchors are refreshed before the display lookup, so this happens even when no events can
        // be read below.
        emitters.updateAnchors(owner, iGun.getGunId(stack), model, matrices, firstPerson, submitNodeCollector, packedLight);

        GunDisplayInstance display = TimelessAPI.getGunDisplay(stack).orElse(null);
        if (display == null || display.getAnimationStateMachine() == null) {
            return;
        }
        // remote is true when another entity's gun is rendered; its events come from the network
        // queue instead of this stack's controller.
        boolean remote = owner != minecraft.player.getId();
        List<AnimationParticleEvent> events = remote
                ? RemoteAnimationParticles.consume(owner, iGun.getGunId(stack))
                : display.getAnimationStateMachine().getAnimationController().consumeParticleEvents();
        for (AnimationParticleEvent event : events) {
            // A missing or blank locator falls back to the muzzle_flash node.
            String locator = event.locator() == null || event.locator().isBlank()
                    ? "muzzle_flash" : event.locator();
            BedrockPart node = model.getNode(locator);
            if (node == null) {
                warn(event.effect() + ": missing locator " + locator);
                continue;
            }
            // Forward local events so other players see them too.
            if (!remote) {
                RemoteAnimationParticles.send(iGun.getGunId(stack), event);
            }
            // Accumulate the locator's pose from the root down the part chain.
            Deque<BedrockPart> chain = new ArrayDeque<>();
            for (BedrockPart current = node; current != null; current = current.getParent()) {
                chain.push(current);
            }
            // A fresh PoseStack seeded with the caller's top matrices leaves the caller's stack
            // unchanged. The chain was filled from child to root, so popping applies the parts
            // from root to child.
            PoseStack pose = new PoseStack();
            pose.last().pose().set(matrices.last().pose());
            pose.last().normal().set(matrices.last().normal());
            while (!chain.isEmpty()) {
                chain.pop().translateAndRotateAndScale(pose);
            }
            // In first person the wrapper converts the pose to a world muzzle pose; otherwise the
            // camera position is added to turn the camera-relative pose into world coordinates.
            Matrix4f locatorMatrix = firstPerson ? GunItemRendererWrapper.muzzleWorldPose(pose.last().pose())
                    : new Matrix4f(pose.last().pose()).translateLocal(
                            (float) minecraft.gameRenderer.mainCamera().position().x,
                            (float) minecraft.gameRenderer.mainCamera().position().y,
                            (float) minecraft.gameRenderer.mainCamera().position().z);
            ParticleEffectDefinition definition = ParticleDefinitionLoader.getInstance().getDefinition(event.effect());
            if (definition != null) {
                ParticleEmitterInstance emitter = WorldEmitterManager.getInstance().addEmitter(
                        minecraft.level, locatorMatrix, Vec3.ZERO, definition, event.preEffectScript(),
                        minecraft.level.getEntity(owner));
                if (emitter != null) {
                    // Keep the emitter attached to the locator.
                    emitters.bindAnimated(emitter, owner, iGun.getGunId(stack), locator, firstPerson,
                            new Matrix4f(pose.last().pose()), locatorMatrix);
                    submitted++;
                }
                // Once a definition exists, the event never falls back to the native backends,
                // even when addEmitter returned null.
                continue;
            }
            // Fall back to native effects, which take no scripts.
            if (event.preEffectScript() != null && !event.preEffectScript().isBlank()) {
                warn(event.effect() + ": scripts require a Snowstorm definition, not a parameterless native particle");
                continue;
            }
            if (NativeMuzzleEffects.submitAnimationProfile(event.effect(), pose, locatorMatrix, firstPerson,
                    packedLight, submitNodeCollector)) {
                submitted++;
            } else {
                // Last resort: a registry particle spawned at the locator's translation with zero
                // velocity; only SimpleParticleType can be built without parameters.
                ParticleType<?> type = BuiltInRegistries.PARTICLE_TYPE.getValue(event.effect());
                if (type instanceof SimpleParticleType simple) {
                    Vector3f origin = locatorMatrix.getTranslation(new Vector3f());
                    minecraft.particleEngine.createParticle(simple, origin.x, origin.y, origin.z, 0, 0, 0);
                    submitted++;
                } else {
                    warn(event.effect() + ": no native or parameterless Minecraft particle backend");
                }
            }
        }
    }
}
