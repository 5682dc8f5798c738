package com.tacz.guns.client.render.light;

import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.client.model.functional.MuzzleFlashRender;
import com.tacz.guns.client.particle.NativeMuzzleEffects;
import com.tacz.guns.client.render.FlashMaterials;
import com.tacz.guns.client.render.scope.ScopePipRenderer;
import com.tacz.guns.client.renderer.item.GunItemRendererWrapper;
import com.tacz.guns.compat.iris.IrisCompat;
import com.tacz.guns.config.client.RenderConfig;
import com.tacz.guns.util.time.GunTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.melnerex.lrtactical.entity.StunGrenadeEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundExplodePacket;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Short-lived surface lights cast by muzzle flashes, explosions and stun
 * grenades. All producers go through one manager, so the budget, the culling
 * and the fade-out are defined once.
 */
public final class SurfaceLights {
    // At most 4 simultaneous pulses, of which at most 2 muzzles.
    private static final int MAX_PULSES = 4;
    private static final int MAX_MUZZLES = 2;
    private static final int MAX_ANCHORS = 16;
    private static final double MUZZLE_DISTANCE_SQR = 24.0 * 24.0;
    private static final double BLAST_DISTANCE_SQR = 64.0 * 64.0;
    private static final int WARM = 0xFFBD85;
    private static final int BLAST = 0xFFCC90;
    private static final int WHITE = 0xF4F5FF;
    private static final List<Pulse> pulses = new ArrayList<>(MAX_PULSES);
    private static final Map<Integer, Anchor> anchors = new HashMap<>();
    @Nullable
    private static ClientLevel level;
    private static long buildTick;
    private static int builds;
    private static int muzzleBuilds;
    private static long muzzleEvents, explosionEvents, stunEvents, projections, coincident;

    /** Event and projection counters for debugging. */
    public record Diagnostics(int active, long muzzles, long explosions, long stuns,
                              long projections, long coincident) {}

    public static Diagnostics diagnostics() {
        return new Diagnostics(pulses.size(), muzzleEvents, explosionEvents, stunEvents,
                projections, coincident);
    }

    /** Muzzle ray in world space, captured from the rendered gun. */
    private record Ray(Vec3 origin, Vec3 delta) {}

    /** Per-holder muzzle ray, used when the shot arrives shortly after the render. */
    private record Anchor(Identifier gun, Identifier display, boolean first, long frame, Ray ray) {}

    /** The patches one source projected to, plus everything its draw needs. */
    record Draw(List<SurfaceProjection.Patch> patches, int rgb, float strength, double bias) {}

    private static final class Pulse {
        final Vec3 pos, eye, bias;
        final double range;
        final int rgb, hold, duration, owner;
        final float strength;
        final boolean local;
        final long born;
        List<SurfaceProjection.Patch> patches;
        @Nullable
        SpillField field;
        long start, builtTick;
        boolean refreshCrater;

        Pulse(Vec3 pos, @Nullable Vec3 eye, Vec3 bias, double range, int rgb,
              float strength, int hold, int duration, int owner, boolean local) {
            this.pos = pos; this.eye = eye; this.bias = bias; this.range = range;
            this.hold = hold; this.rgb = rgb; this.strength = strength;
            this.duration = duration; this.owner = owner; this.local = local;
            this.born = GunTime.nowMillis();
        }

        float intensity(long now) {
            // The pulse stays at full strength for hold ms after start and then fades with a
            // smoothstep over duration - hold ms; times before the hold clamp to 0. For a muzzle
            // (28, 105), 66.5 ms after start gives t = 0.5 and half strength.
            float t = Math.clamp((float) (now - start - hold) / (duration - hold), 0f, 1f);
            return strength * (1 - t * t * (3 - 2 * t));
        }

        boolean expired(long now) {
            // A clock that runs backwards expires the pulse at once. A pulse that has never been
            // built dies 200 ms after birth, so one starved by the build budget cannot linger.
            return now < born || (patches == null ? now - born > 200 : now - start >= duration);
        }
    }

    /** Drops all pulses and anchors, e.g. when the level changes. */
    public static void clear() {
        level = null;
        pulses.clear();
        anchors.clear();
        // This value differs from any game tick, so the next prepare resets the budget.
        buildTick = Long.MIN_VALUE;
        muzzleBuilds = builds = 0;
    }

    private static boolean ready() {
        ClientLevel current = Minecraft.getInstance().level;
        // State from another level is dropped before the new level is adopted.
        if (current != level) {
            clear();
            level = current;
        }
        return level != null;
    }

    private static Vec3 camera() {
        return Minecraft.getInstance().gameRenderer.mainCamera().position();
    }

    /**
     * Screen passes, scope passes and shadow maps reuse the same item submission
     * callbacks, but they are not the holder's gun in world space, so they must
     * not move the muzzle anchor.
     */
    @Nullable
    private static LivingEntity holder(ItemDisplayContext ctx) {
        Minecraft mc = Minecraft.getInstance();
        if (ctx == null || mc.player == null || mc.gui.screen() != null
                || IrisCompat.isRenderShadow() || ScopePipRenderer.isInsideScopeLevelRender()) return null;
        // A first-person render counts only while the camera is in first person and
        // MuzzleFlashRender.isSelf holds.
        if (ctx.firstPerson()) return mc.options.getCameraType().isFirstPerson() && MuzzleFlashRender.isSelf
                ? mc.player : null;
        if (ctx != ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                && ctx != ItemDisplayContext.THIRD_PERSON_LEFT_HAND) return null;
        // Only the main-hand submit of a nearby living owner counts.
        if (!GunItemRendererWrapper.IS_MAIN_HAND_SUBMIT || !(level.getEntity(
                NativeMuzzleEffects.currentOwner()) instanceof LivingEntity entity)
                || !(entity.distanceToSqr(camera()) < MUZZLE_DISTANCE_SQR)) return null;
        return entity;
    }

    @Nullable
    private static Ray ray(Matrix4f locator, boolean first) {
        Matrix4f pose = GunItemRendererWrapper.surfaceLocator(locator, first);
        Vec3 origin = camera().add(new Vec3(pose.getTranslation(new Vector3f())));
        Vec3 delta = new Vec3(pose.transformDirection(new Vector3f(0, 0, -1)));
        // A non-finite or zero-length direction yields no ray, and the previous anchor is kept.
        return origin.isFinite() && delta.isFinite() && delta.lengthSqr() > 1.0e-10 ? new Ray(origin, delta) : null;
    }

    /**
     * Records the rendered barrel ray per holder. It is overwritten each frame;
     * the projection itself only runs when a shot arrives.
     */
    public static void muzzleLocator(ItemStack stack, ItemDisplayContext ctx, Matrix4f locator) {
        if (!RenderConfig.MUZZLE_SURFACE_LIGHT.get() || !ready()) return;
        LivingEntity holder = holder(ctx);
        IGun gun = IGun.getIGunOrNull(stack);
        // The holder must also carry a gun in the main hand, not just in the rendered stack.
        if (holder == null || gun == null || IGun.getIGunOrNull(holder.getMainHandItem()) == null) return;
        int id = holder.getId();
        long frame = ScopePipRenderer.frameNumber();
        // The table is only swept once it is full. Anchors older than 2 frames are stale.
        if (anchors.size() >= MAX_ANCHORS && !anchors.containsKey(id)) {
            // Purge stale anchors only when the table is already full -- an O(n)
            // sweep every frame would be pure waste with the cap unreached.
            anchors.values().removeIf(a -> frame - a.frame > 2);
            // Only the local player may displace a fresh anchor. The entry it evicts is whichever
            // the HashMap iterates first.
            if (anchors.size() >= MAX_ANCHORS && holder != Minecraft.getInstance().player) return;
            if (anchors.size() >= MAX_ANCHORS) anchors.remove(anchors.keySet().iterator().next());
        }
        Ray ray = ray(locator, ctx.firstPerson());
        if (ray != null) anchors.put(id, new Anchor(gun.getGunId(stack), gun.getGunDisplayId(stack),
                ctx.firstPerson(), frame, ray));
    }

    /**
     * Adds a muzzle pulse for a shot. A fresh anchor for the same gun gives the
     * barrel position and direction; otherwise both are estimated from the eye.
     */
    public static void shot(LivingEntity shooter, Identifier gun, Identifier display,
                            boolean first, float offsetBb, int light) {
        if (light <= 0 || !RenderConfig.MUZZLE_SURFACE_LIGHT.get() || !ready()
                || shooter.level() != level || shooter.distanceToSqr(camera()) > MUZZLE_DISTANCE_SQR) return;
        Vec3 eye = shooter.getEyePosition();
        Anchor anchor = anchors.get(shooter.getId());
        Vec3 aim = shooter.getViewVector(1).normalize();
        // This is the fallback spawn: 0.65 ahead of the eye and 0.12 below it.
        Vec3 spawn = eye.add(aim.scale(0.65)).add(0, -0.12, 0);
        // An anchor is used only when the view mode, gun and display match and it is at most 2
        // frames old.
        if (anchor != null && anchor.first == first && anchor.gun.equals(gun) && anchor.display.equals(display)
                && ScopePipRenderer.frameNumber() - anchor.frame <= 2) {
            Vec3 measured = anchor.ray.origin.add(anchor.ray.delta.scale(offsetBb / 16));
            // A measured spawn more than 4 blocks (16 squared) from the eye is rejected as a bad
            // locator.
            if (measured.isFinite() && measured.distanceToSqr(eye) < 16.0) {
                spawn = measured;
                Vec3 barrel = anchor.ray.delta.normalize();
                // The barrel direction replaces the view direction only within about 45 degrees of
                // it (cosine 0.70).
                if (barrel.dot(aim) > 0.70) aim = barrel;
            }
        }
        muzzleEvents++;
        // Light 15 gives strength 1, range 4.2 and a peak of 0.55. Light 8 gives 0.533, range
        // about 3.45.
        float strength = Math.clamp(light, 0, 15) / 15f;
        offer(new Pulse(spawn, eye, aim.scale(0.44), 2.6 + 1.6 * strength, WARM,
                0.55f * strength, 28, 105, shooter.getId(), shooter == Minecraft.getInstance().player));
    }

    /** Blast light for explosions that show the vanilla explosion particles. */
    public static void explosion(ClientboundExplodePacket packet) {
        if (!RenderConfig.EXPLOSION_SURFACE_LIGHT.get() || !ready()) return;
        ParticleType<?> type = packet.explosionParticle().getType();
        if (type != ParticleTypes.EXPLOSION && type != ParticleTypes.EXPLOSION_EMITTER) return;
        if (packet.radius() <= 0.0f || !Float.isFinite(packet.radius()) || !nearBlast(packet.center())) return;
        explosionEvents++;
        Pulse pulse = new Pulse(packet.center(), null, Vec3.ZERO,
                Math.clamp(4.0 + packet.radius() * 1.5, 6.0, 10.0),
                BLAST, 0.9f, 80, 320, -1, false);
        // Destroyed blocks change the surfaces, so rebuild once on a later tick.
        pulse.refreshCrater = packet.blockCount() > 0;
        offer(pulse);
    }

    /** Stun grenades are recognized by a 12-count flash particle next to a stun grenade entity. */
    public static void stun(ClientboundLevelParticlesPacket packet) {
        if (!RenderConfig.EXPLOSION_SURFACE_LIGHT.get() || packet.particle().getType() != ParticleTypes.FLASH
                || packet.count() != 12 || !ready()) return;
        Vec3 pos = new Vec3(packet.x(), packet.y(), packet.z());
        if (!nearBlast(pos)
                || level.getEntitiesOfClass(StunGrenadeEntity.class,
                new AABB(pos, pos).inflate(1.5)).isEmpty()) return;
        stunEvents++;
        offer(new Pulse(pos, null, Vec3.ZERO, 6.0, WHITE, 0.76f, 45, 175, -1, false));
    }

    private static boolean nearBlast(Vec3 pos) {
        return pos.isFinite() && pos.distanceToSqr(camera()) < BLAST_DISTANCE_SQR;
    }

    /** Two muzzle pulses from about the same spot, eye and direction, in the same
        air blocks, count as one flash. */
    private static boolean coincidentMuzzles(Pulse a, Pulse b) {
        if (a.eye == null || b.eye == null || a.pos.distanceToSqr(b.pos) >= 1.0
                || a.eye.distanceToSqr(b.eye) >= 1.0
                || a.bias.dot(b.bias) < 0.18701759999999998) return false;
        BlockPos spawn = BlockPos.containing(a.pos), eye = BlockPos.containing(a.eye);
        return spawn.equals(BlockPos.containing(b.pos)) && eye.equals(BlockPos.containing(b.eye))
                && level.getBlockState(spawn).isAir() && level.getBlockState(eye).isAir();
    }

    /** A dropped request performs no build; an admitted one waits for the next draw. */
    private static void offer(Pulse pulse) {
        long now = GunTime.nowMillis();
        // Each owner keeps at most one muzzle pulse, so a new shot replaces the previous one.
        // Blasts have no eye and are never removed here.
        pulses.removeIf(p -> p.expired(now)
                || (p.eye != null && pulse.eye != null && p.owner == pulse.owner));
        if (pulse.eye != null) {
            for (Iterator<Pulse> iterator = pulses.iterator(); iterator.hasNext();) {
                Pulse old = iterator.next();
                if (!coincidentMuzzles(old, pulse)) continue;
                coincident++;
                // A remote newcomer is dropped when the existing flash is local or at least as
                // bright. An unbuilt pulse has no start yet, so its full strength is compared.
                // Otherwise the old flash gives way, and only the first coincident match is
                // handled.
                if (!pulse.local && (old.local || (old.patches == null ? old.strength : old.intensity(now)) >= pulse.strength)) {
                    return;
                }
                iterator.remove();
                break;
            }
        }
        int nearMuzzles = 0;
        for (Pulse p : pulses) if (p.eye != null) nearMuzzles++;
        // When full, evict the farthest non-local pulse (a muzzle if the muzzle cap
        // is hit); local pulses are never evicted.
        boolean muzzle = pulse.eye != null && nearMuzzles >= MAX_MUZZLES;
        if (muzzle || pulses.size() >= MAX_PULSES) {
            Pulse victim = null;
            // A local newcomer may evict any non-local pulse. A remote one may only evict a pulse
            // that is farther from the camera than itself. If there is no such victim, the
            // newcomer is dropped.
            double far = pulse.local ? -1 : pulse.pos.distanceToSqr(camera());
            for (Pulse p : pulses) {
                if ((!muzzle || p.eye != null) && !p.local
                        && p.pos.distanceToSqr(camera()) > far) {
                    victim = p;
                    far = p.pos.distanceToSqr(camera());
                }
            }
            if (victim == null) return;
            pulses.remove(victim);
        }
        pulses.add(pulse);
    }

    /** Builds pending projections within the per-tick budget and collects this
        frame's sources and draws; null when nothing is lit. */
    @Nullable
    static WorldFlashFrame prepare(Vec3 camera) {
        if (pulses.isEmpty() || !ready() || ScopePipRenderer.isInsideScopeLevelRender()
                || IrisCompat.isRenderShadow()) return null;
        long now = GunTime.nowMillis();
        long tick = level.getGameTime();
        // The budget is per game tick, not per frame: at most 4 builds, of which 2 are muzzles.
        // Pulses over budget wait for a later tick.
        if (tick != buildTick) {
            buildTick = tick;
            muzzleBuilds = builds = 0;
        }
        // Pulses are also dropped as soon as their config switch is turned off.
        pulses.removeIf(p -> p.expired(now)
                || (p.eye == null ? !RenderConfig.EXPLOSION_SURFACE_LIGHT.get()
                : !RenderConfig.MUZZLE_SURFACE_LIGHT.get() || RenderConfig.DEBUG_DISABLE_MUZZLE_FLASH.get()));
        if (pulses.isEmpty()) return null;
        List<WorldFlashFrame.Source> sources = new ArrayList<>(4);
        List<Draw> draws = new ArrayList<>(4);
        Minecraft mc = Minecraft.getInstance();
        CameraRenderState cameraState = mc.gameRenderer.gameRenderState().levelRenderState.cameraRenderState;
        // With an Iris pack active, the depth bias also grows with the size of a
        // screen pixel at the draw distance.
        double pixelSlope = IrisCompat.hasActiveIrisPack()
                ? 2.0 / (Math.max(1, mc.getWindow().getHeight()) * Math.max(0.1, Math.abs(cameraState.projectionMatrix.m11())))
                : 0;
        for (Pulse pulse : pulses) {
            boolean initial = pulse.patches == null;
            // A crater rebuild only runs on a tick after the first build, and then only once.
            if ((initial || pulse.refreshCrater && tick > pulse.builtTick)
                    && builds < MAX_PULSES && (pulse.eye == null || muzzleBuilds < MAX_MUZZLES)) {
                if (pulse.eye != null) muzzleBuilds++;
                builds++;
                projections++;
                Vec3 origin = pulse.eye == null ? pulse.pos
                        : SurfaceProjection.visibleOrigin(level, pulse.eye, pulse.pos);
                Vec3 air = SurfaceProjection.airSide(level, origin);
                pulse.field = air == null ? null : new SpillField(air, pulse.bias, pulse.range);
                pulse.patches = pulse.field == null ? List.of()
                        : SurfaceProjection.scatter(level, pulse.field, camera, pulse.eye == null ? 384 : 144);
                pulse.builtTick = tick;
                // The fade is timed from the first build, not from offer, so a delayed build still
                // shows the whole hold.
                if (initial) pulse.start = now;
                else pulse.refreshCrater = false;
            }
            // A pulse with no air side keeps living until it expires but lights nothing.
            if (pulse.field == null) continue;
            float strength = pulse.intensity(now);
            sources.add(new WorldFlashFrame.Source(pulse.field, strength, pulse.rgb));
            // A pulse with no patches still lights through its field as a source. It just has no
            // surface draw.
            if (pulse.patches.isEmpty()) continue;
            // The bias scales with the farthest reach of the pulse from the camera.
            double far = pulse.pos.distanceTo(camera)
                    + pulse.range / (pulse.eye == null ? 1.0 : 0.56);
            // Example: a muzzle with range 4.2, 10 blocks from the camera, gives far = 17.5. At
            // 1080 rows and m11 1.73 the bias is about 0.018. Without Iris it stays at 0.002, and
            // it can never exceed 0.092.
            double bias = 0.002 + Math.min(0.09, 0.85 * far * pixelSlope);
            draws.add(new Draw(pulse.patches, pulse.rgb, strength, bias));
        }
        return sources.isEmpty() ? null : new WorldFlashFrame(level, sources, draws);
    }

    /** Submits the draws prepared for the current frame. */
    public static void submit(SubmitNodeCollector out, Vec3 camera) {
        WorldFlashFrame frame = WorldFlashFrame.current();
        if (frame == null || frame.draws.isEmpty()) return;
        List<Draw> draws = frame.draws;
        out.submitCustomGeometry(new PoseStack(), FlashMaterials.surface(), (pose, vc) -> {
            for (Draw draw : draws) for (SurfaceProjection.Patch patch : draw.patches())
                patch.draw(pose, vc, camera, draw.rgb(), draw.strength(), draw.bias());
        });
    }

    private SurfaceLights() {}
}
