/*
 * Keeps a client-side set of particle emitters in the world, ticks them once per client tick, and
 * submits their particles as custom geometry during level rendering. addEmitter puts new emitters
 * in a pending list, and the next tick() moves them to the active list. bindAnimated only finds
 * emitters that are still pending. updateAnchors re-anchors both lists to gun-model locator nodes
 * each frame and draws the hand-space particles of first-person emitters. The tracked level is
 * shared state: when the client level changes, everything is cleared. Caps on emitter count, total
 * particles and creations per tick bound the work.
 */
package com.tacz.guns.client.particle.bedrock.particle.world;

import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.GunMod;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.client.model.BedrockGunModel;
import com.tacz.guns.client.model.bedrock.BedrockPart;
import com.tacz.guns.client.particle.RemoteAnimationParticles;
import com.tacz.guns.client.particle.bedrock.particle.data.ParticleDescription;
import com.tacz.guns.client.particle.bedrock.particle.data.ParticleEffectDefinition;
import com.tacz.guns.client.particle.bedrock.particle.data.component.FPEmitterLocalSpace;
import com.tacz.guns.client.particle.bedrock.particle.data.component.ParticleAppearanceBillboard;
import com.tacz.guns.client.particle.bedrock.particle.data.component.ParticleAppearanceLighting;
import com.tacz.guns.client.particle.bedrock.particle.data.component.ParticleInitialization;
import com.tacz.guns.client.particle.bedrock.particle.render.BillboardHelper;
import com.tacz.guns.client.particle.bedrock.particle.runtime.EventExecutor;
import com.tacz.guns.client.particle.bedrock.particle.runtime.ParticleEmitterInstance;
import com.tacz.guns.client.particle.bedrock.particle.runtime.ParticleInstance;
import com.tacz.guns.client.particle.bedrock.particle.runtime.ParticleMolangEnvironment;
import com.tacz.guns.client.render.scope.ScopeParticleClipping;
import com.tacz.guns.client.renderer.item.GunItemRendererWrapper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Singleton reached through getInstance(); ticking and world rendering happen only after
 * register() has hooked the client events.
 */
public final class WorldEmitterManager {
    private static final WorldEmitterManager INSTANCE = new WorldEmitterManager();
    /**
     * Counts active plus pending emitters; addEmitter refuses a new emitter once this many exist.
     */
    private static final int MAX_EMITTERS = 128;
    /**
     * Used in two places: addEmitter refuses new emitters once active particles reach it, and
     * tick() shares the remaining room across all emitters as a particle budget.
     */
    private static final int MAX_TOTAL_PARTICLES = 16384;
    /** Packed full-bright light coordinates. */
    private static final int FULL_BRIGHT = 15728880;
    /**
     * Emitters that are ticked and rendered in the world pass.
     */
    private final List<Active> active = new ArrayList<>();
    /**
     * Emitters created since the last tick; they become active at the start of the next tick().
     */
    private final List<Active> pending = new ArrayList<>();
    /**
     * Level the emitters belong to; a mismatch with the client or caller level triggers clear().
     */
    private ClientLevel level;
    private boolean registered;
    /**
     * Creation attempts since the last tick. Because of short-circuiting in addEmitter, it only
     * counts attempts that pass the emitter and particle caps, and at most 256 creations get
     * through per tick.
     */
    private int eventBudget;
    /**
     * Counts emitters created by addEmitter and particles submitted for drawing; clear() leaves
     * both counters untouched.
     */
    private long spawned;
    private long rendered;

    /** Binds a pending emitter to its owner, gun and bone locator. */
    public void bindAnimated(ParticleEmitterInstance emitter, int owner, Identifier gun, String locator, boolean first, Matrix4f hand, Matrix4f world) {
        // Binds with no offset along the locator's Z axis.
        bindAnimated(emitter, owner, gun, locator, first, hand, world, 0f);
    }
    /**
     * Searches only the pending list, so it has an effect only when called before the next tick()
     * promotes the emitter; otherwise it silently does nothing. Setting owner makes tick() retire
     * the emitter once the owner stops holding this gun, and a null locator keeps updateAnchors
     * from moving it.
     */
    public void bindAnimated(ParticleEmitterInstance emitter, int owner, Identifier gun, @Nullable String locator, boolean first, Matrix4f hand, Matrix4f world, float locatorOffsetZ) {
        for (Active a : pending) if (a.emitter == emitter) {
            a.locatorOffsetZ = locatorOffsetZ;
            a.owner = owner; a.gun = gun; a.locator = locator; a.first = first;
            emitter.getMolang().bindEntity(level.getEntity(owner));
            // First-person emitters take their local-space flags from the FPEmitterLocalSpace
            // component. Without that component they default to local position, rotation and
            // velocity, and not to world.
            if (first) {
                FPEmitterLocalSpace fp = emitter.getDefinition().findComponent(FPEmitterLocalSpace.class);
                if (fp == null) emitter.enableFPMode(true, true, true, false);
                else emitter.enableFPMode(fp.position(), fp.rotation(), fp.velocity(), fp.toWorld());
                emitter.setEmitterTransform(hand, world);
            }
            return;
        }
    }

    /** Re-binds matching emitters to the current transform of their locator node on the gun model. */
    public void updateAnchors(int owner, Identifier gun, BedrockGunModel model, PoseStack root, boolean first, SubmitNodeCollector collector, int light) {
        // Matches on owner id, view mode and gun id across both lists, so freshly added emitters
        // are anchored in the same frame.
        for (Active a : all()) if (a.locator != null && a.owner == owner && a.first == first && gun.equals(a.gun)) {
            BedrockPart node = model.getNode(a.locator);
            if (node == null) continue;
            ArrayDeque<BedrockPart> chain = new ArrayDeque<>();
            // Pushing from the node up to the root leaves the root at the head, so popping applies
            // parent transforms before child transforms.
            for (BedrockPart n = node; n != null; n = n.getParent()) chain.push(n);
            PoseStack pose = new PoseStack();
            // Works on a copy so the caller's PoseStack is left unchanged.
            pose.last().pose().set(root.last().pose()); pose.last().normal().set(root.last().normal());
            while (!chain.isEmpty()) chain.pop().translateAndRotateAndScale(pose);
            // Optional offset along the locator's local Z axis.
            if (a.locatorOffsetZ != 0f) pose.translate(0f, 0f, a.locatorOffsetZ);
            // In first person the hand pose is converted to world space by muzzleWorldPose.
            // Otherwise the pose is camera-relative, so the camera position is added back; for
            // example, camera (100, 64, -20) plus pose translation (1, 0, 2) gives world (101, 64,
            // -18).
            Matrix4f world = first
                ? GunItemRendererWrapper.muzzleWorldPose(pose.last().pose())
                : new Matrix4f(pose.last().pose()).translateLocal(
                    (float) Minecraft.getInstance().gameRenderer.mainCamera().position().x,
                    (float) Minecraft.getInstance().gameRenderer.mainCamera().position().y,
                    (float) Minecraft.getInstance().gameRenderer.mainCamera().position().z);
            // First-person emitters keep their emitter transform in hand space for drawing with
            // the held item, while the world transform drives events and world-space particles.
            a.emitter.setEmitterTransform(first ? new Matrix4f(pose.last().pose()) : world, world);
            // Hand-space particles of first-person emitters are drawn only here, with the hand
            // pose and the caller's light; the world pass skips them.
            if (first) submitEmitter(collector, a, Vec3.ZERO, true, light);
        }
    }

    /**
     * Returns a fresh list holding active emitters followed by pending ones.
     */
    private List<Active> all() { ArrayList<Active> result = new ArrayList<>(active); result.addAll(pending); return result; }

    /**
     * Pairs an emitter with its per-second velocity and its optional binding; owner -1 means
     * unbound, and tick() then skips the owner check.
     */
    private static final class Active {
        final ParticleEmitterInstance emitter;
        final Vec3 velocity;
        int owner = -1;
        String locator; Identifier gun; boolean first; float locatorOffsetZ;

        Active(ParticleEmitterInstance emitter, Vec3 velocity) {
            this.emitter = emitter;
            this.velocity = velocity;
        }
    }

    public static WorldEmitterManager getInstance() { return INSTANCE; }
    public int emitterCount() { return active.size() + pending.size(); }
    public int particleCount() { return active.stream().mapToInt(e -> e.emitter.getParticleCount()).sum(); }
    public long spawned() { return spawned; }
    public long rendered() { return rendered; }
    /**
     * Also resets the creation budget and drops the level, so the next addEmitter or client tick
     * adopts a new level.
     */
    public void clear() { SnowstormMaterials.clearTextures(); active.clear(); pending.clear(); eventBudget = 0; level = null; RemoteAnimationParticles.clear(); }

    public void register() {
        // Guard so the two event listeners are registered once.
        if (registered) return;
        registered = true;
        ClientTickEvents.END_CLIENT_TICK.register((ClientTickEvents.EndTick) mc -> {
            // A level change clears every emitter; while the game is paused, emitters are not
            // ticked.
            if (mc.level != level) { clear(); level = mc.level; }
            if (mc.level != null && !mc.isPaused()) tick();
        });
        LevelRenderEvents.COLLECT_SUBMITS.register((LevelRenderEvents.CollectSubmits) ctx -> {
            // Skips the world pass while the stored level differs from the client level.
            if (Minecraft.getInstance().level == level) submit(ctx.submitNodeCollector(), ctx.levelState().cameraRenderState.pos);
        });
    }

    public ParticleEmitterInstance addEmitter(ClientLevel world, Vec3 pos, Vec3 velocity, ParticleEffectDefinition definition) {
        // Uses a pure translation to the position and an empty script, which the full overload
        // does not evaluate.
        return addEmitter(world, new Matrix4f().translation((float) pos.x, (float) pos.y, (float) pos.z), velocity, definition, "");
    }

    public ParticleEmitterInstance addEmitter(ClientLevel world, Matrix4f transform, Vec3 velocity, ParticleEffectDefinition definition, String script) {
        return addEmitter(world, transform, velocity, definition, script, null);
    }

    public ParticleEmitterInstance addEmitter(ClientLevel world, Matrix4f transform, Vec3 velocity, ParticleEffectDefinition definition, String script, @Nullable Entity owner) {
        return addEmitter(world, transform, velocity, definition, script, owner, null);
    }

    public ParticleEmitterInstance addEmitter(ClientLevel world, Matrix4f transform, Vec3 velocity, ParticleEffectDefinition definition, String script, @Nullable Entity owner, @Nullable Consumer<ParticleMolangEnvironment> inputs) {
        // Returns null for missing input, when a cap is reached, or when setup throws; callers
        // must handle null.
        if (world == null || definition == null) return null;
        if (world != level) { clear(); level = world; }
        if (emitterCount() >= MAX_EMITTERS || particleCount() >= MAX_TOTAL_PARTICLES || eventBudget++ >= 256) return null;
        ParticleMolangEnvironment env = new ParticleMolangEnvironment();
        env.bindEntity(owner);
        ParticleEmitterInstance emitter;
        try {
            // Inputs are applied before the script is evaluated, and both happen before the
            // emitter is built from env.
            if (inputs != null) inputs.accept(env);
            if (script != null && !script.isBlank()) env.eval(script);
            emitter = new ParticleEmitterInstance(definition, env);
        } catch (RuntimeException ex) {
            GunMod.LOGGER.error("Cannot initialize Snowstorm effect {}", definition.getIdentifier(), ex);
            return null;
        }
        // New emitters start outside first-person mode; bindAnimated can switch it on while they
        // are pending.
        emitter.disableFPMode();
        emitter.setEmitterTransform(transform, transform);
        Vector3f pos = transform.getTranslation(new Vector3f());
        // Events run at the translation of the initial transform.
        emitter.setEventContext(new EventExecutor.EventContext(emitter, env, world, new Vec3(pos.x, pos.y, pos.z)));
        pending.add(new Active(emitter, velocity));
        spawned++;
        // Creation events fire right away, before the emitter is ticked for the first time.
        emitter.fireCreationEvents();
        return emitter;
    }

    public void tick() {
        // Resets the creation budget and promotes emitters added since the last tick.
        eventBudget = 0; active.addAll(pending); pending.clear();
        // Particle room left across all emitters; for example, 16000 live particles leave 384.
        int capacity = Math.max(0, MAX_TOTAL_PARTICLES - particleCount());
        for (Active a : List.copyOf(active)) {
            ParticleEmitterInstance emitter = a.emitter;
            if (a.owner >= 0) {
                Entity entity = level.getEntity(a.owner);
                // A bound emitter is retired when its owner is missing or dead, holds no gun in
                // the main hand, or holds a gun with a different id; it is still ticked below this
                // tick.
                if (!(entity instanceof LivingEntity living) || !entity.isAlive()
                        || !(living.getMainHandItem().getItem() instanceof IGun gun)
                        || !a.gun.equals(gun.getGunId(living.getMainHandItem()))) {
                    emitter.setRemoved(true);
                    emitter.setActive(false);
                }
            }
            try {
                int before = emitter.getParticleCount();
                // Lets this emitter grow by no more than the shared remaining capacity.
                emitter.setParticleBudget(before + capacity);
                // Move the emitter by its velocity per tick (velocity is per second, 20 ticks per second).
                Matrix4f transform = new Matrix4f(emitter.getWorldTransform())
                        .translateLocal((float) a.velocity.x / 20f, (float) a.velocity.y / 20f, (float) a.velocity.z / 20f);
                // First-person emitters keep their hand-space emitter transform and only the world
                // transform moves.
                emitter.setEmitterTransform(a.first ? emitter.getEmitterTransform() : transform, transform);
                Vector3f pos = transform.getTranslation(new Vector3f());
                emitter.setEventContext(new EventExecutor.EventContext(emitter, emitter.getMolang(), level, new Vec3(pos.x, pos.y, pos.z)));
                emitter.tick(0.05f);
                // Applies the net change in particles to the shared capacity; if an emitter spawns
                // 10 particles and 3 die, capacity drops by 7.
                capacity += before - emitter.getParticleCount();
            } catch (RuntimeException ex) {
                // A failing emitter is discarded and logged, and the loop goes on with the rest.
                emitter.discard();
                GunMod.LOGGER.error("Snowstorm emitter failed: {}", emitter.getDefinition().getIdentifier(), ex);
            }
        }
        // Finished emitters are dropped only after every emitter has been ticked.
        active.removeIf(a -> a.emitter.isFinished());
    }

    private void submit(SubmitNodeCollector collector, Vec3 camera) {
        // inheritedLight is not read when hand is false; the world pass works out light per
        // particle.
        for (Active a : active) submitEmitter(collector, a, camera, false, FULL_BRIGHT);
    }

    private void submitEmitter(SubmitNodeCollector collector, Active a, Vec3 camera, boolean hand, int inheritedLight) {
        ParticleEmitterInstance emitter = a.emitter;
        ParticleEffectDefinition definition = emitter.getDefinition();
        ParticleDescription desc = definition.getDescription();
        // First-person emitters use the scope-clipped material while scope clipping is ready.
        boolean clipped = a.first && ScopeParticleClipping.ready(hand);
        RenderType type = SnowstormMaterials.type(desc, clipped, hand);
        // Inverse camera rotation, used by BillboardHelper to face particles toward the camera.
        Matrix4f viewRotation = new Matrix4f().rotation(new Quaternionf(Minecraft.getInstance().gameRenderer.mainCamera().rotation()).conjugate());
        ParticleAppearanceBillboard billboard = definition.findComponent(ParticleAppearanceBillboard.class);
        // Default is ROTATE_XYZ (full face-the-camera) when no billboard component is declared.
        ParticleAppearanceBillboard.FaceCameraMode mode = billboard == null ? ParticleAppearanceBillboard.FaceCameraMode.ROTATE_XYZ : billboard.faceCameraMode();
        // The hand pass places local particles with the hand-space emitter transform, and the
        // world pass uses the world transform.
        Matrix4f transform = new Matrix4f(hand ? emitter.getEmitterTransform() : emitter.getWorldTransform());
        boolean localRotation = emitter.isLocalRotation();
        boolean lit = definition.findComponent(ParticleAppearanceLighting.class) != null;
        for (ParticleInstance particle : emitter.getParticles()) {
            // The hand pass skips world-space particles. The world pass skips local particles of
            // first-person emitters, which updateAnchors draws; third-person emitters draw all
            // their particles here.
            if (hand ? particle.worldSpace : (!particle.worldSpace && a.first)) continue;
            // Evaluate the per-render expression with the emitter's molang frame and this particle's bindings.
            ParticleInitialization init = definition.findComponent(ParticleInitialization.class);
            if (init != null && init.perRenderExpression() != null) {
                emitter.bindContextAndCurves();
                emitter.getMolang().bindParticle(particle.age, particle.maxLifetime, particle.random1, particle.random2, particle.random3, particle.random4);
                emitter.bindCurves();
                init.perRenderExpression().evaluate(emitter.getMolang().getContext());
            }
            // The geometry callback runs later, so it gets a copy that later updates to the live
            // particle cannot change.
            ParticleInstance p = snapshot(particle);
            // Summing the values lets one test catch NaN or infinity in any of them; dead
            // particles are skipped as well.
            if (!Float.isFinite(p.x + p.y + p.z + p.width + p.height + p.a) || !p.alive) continue;
            PoseStack pose = new PoseStack();
            // Geometry is positioned relative to the camera; the hand pass passes Vec3.ZERO.
            pose.translate(-camera.x, -camera.y, -camera.z);
            Vector3f wp = new Vector3f(p.x, p.y, p.z);
            // Local-space positions are moved to world space so the light lookup samples the right
            // block.
            if (!p.worldSpace) transform.transformPosition(wp);
            BlockPos blockPos = BlockPos.containing(wp.x, wp.y, wp.z);
            // Hand particles use the caller's light, particles with a lighting component sample
            // block and sky light, and the rest are full-bright.
            int light = hand ? inheritedLight : lit
                    ? LightCoordsUtil.pack(level.getBrightness(LightLayer.BLOCK, blockPos), level.getBrightness(LightLayer.SKY, blockPos))
                    : FULL_BRIGHT;
            collector.submitCustomGeometry(pose, type, (entry, consumer) -> {
                PoseStack frozen = new PoseStack();
                frozen.last().pose().set(entry.pose());
                frozen.last().normal().set(entry.normal());
                BillboardHelper.renderBillboard(p, frozen, consumer, light, mode, transform, !p.worldSpace, localRotation, viewRotation);
            });
            rendered++;
        }
    }

    /**
     * Copies the fields the renderer reads. World-space particles of emitters that follow their
     * anchor are shifted by the anchor's movement since birth; for example, birth anchor x 10,
     * current anchor x 12 and particle x 11 give x 13.
     */
    private static ParticleInstance snapshot(ParticleInstance p) {
        ParticleInstance q = new ParticleInstance();
        q.x = p.x; q.y = p.y; q.z = p.z; q.vx = p.vx; q.vy = p.vy; q.vz = p.vz;
        if (p.worldSpace && p.emitter.isFollowAnchor()) {
            Matrix4f anchor = p.emitter.getWorldTransform();
            q.x += anchor.m30() - p.birthAnchorX; q.y += anchor.m31() - p.birthAnchorY; q.z += anchor.m32() - p.birthAnchorZ;
        }
        q.width = p.width; q.height = p.height; q.r = p.r; q.g = p.g; q.b = p.b; q.a = p.a; q.rotation = p.rotation;
        q.u0 = p.u0; q.v0 = p.v0; q.u1 = p.u1; q.v1 = p.v1; q.spawnScale = p.spawnScale;
        q.worldSpace = p.worldSpace; q.fpDetached = p.fpDetached; q.alive = p.alive;
        return q;
    }
}
