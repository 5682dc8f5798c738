/*
 * Produces a distance readout, and optionally a bullet-drop slope, for one rangefinder config.
 * Both read and impactSlope go through sample. sample first checks that the stack matches the
 * local player's main-hand gun and that aiming is at least 0.9 complete, then reuses the cached
 * Sample for that config until refreshTick ticks have passed. A fresh sample calls measure for the
 * hit distance; only entity hits with impact shown then call impact, which passes the gun's bullet
 * data to ImpactPreview.slope. The cache and the owner and held fields are shared static state,
 * reset by clear or when the player or held stack object changes.
 */
package com.tacz.guns.client.model.papi;

import com.tacz.guns.api.GunProperties;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.client.resource.index.ClientGunIndex;
import com.tacz.guns.client.resource.pojo.display.gun.Rangefinder;
import com.tacz.guns.config.common.AmmoConfig;
import com.tacz.guns.resource.modifier.AttachmentCacheProperty;
import com.tacz.guns.resource.pojo.data.gun.BulletData;
import com.tacz.guns.util.HitboxHelper;
import com.tacz.guns.util.block.BlockRayTrace;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Measures the distance to the aimed target by ray tracing blocks and padded
 * entity hitboxes; nearer solids block entities behind them. Values are
 * sampled every {@code refreshTick} ticks and held in between. The
 * {@code impact} readout uses the weapon's own bullet data.
 */
public final class RangefinderReadout {
    /**
     * blocks is the distance along the view ray, -1 when nothing was found; entity tells whether
     * the ray stopped on an entity rather than a block.
     */
    private record Hit(double blocks, boolean entity) {
    }

    /**
     * tick is the game time of the measurement, and text is the formatted distance; impactSlope
     * stays NaN unless an entity was hit with impact display on.
     */
    private record Sample(long tick, String text, double impactSlope) {
    }

    /**
     * Returned whenever no measurement applies; it is never put into samples, so it is never
     * reused as a cached value.
     */
    private static final Sample MISS = new Sample(-1L, "---", Double.NaN);
    /**
     * Keyed weakly by config, one cached Sample per rangefinder config, all bound to the current
     * owner and held stack.
     */
    private static final Map<Rangefinder, Sample> samples = new WeakHashMap<>();
    private static LocalPlayer owner;
    private static ItemStack held = ItemStack.EMPTY;

    private RangefinderReadout() {
    }

    public static void clear() {
        samples.clear();
        owner = null;
        held = ItemStack.EMPTY;
    }

    /**
     * An absent config yields empty text rather than the "---" miss text.
     */
    static String read(ItemStack stack, @Nullable Rangefinder config) {
        if (config == null) {
            return "";
        }
        return sample(stack, config).text;
    }

    /** Predicted bullet drop slope at the measured entity distance, or NaN. */
    public static double impactSlope(ItemStack stack, Rangefinder config) {
        return config.showsImpact() ? sample(stack, config).impactSlope : Double.NaN;
    }

    private static Sample sample(ItemStack stack, Rangefinder config) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || !player.isAlive() || stack == null
                || !(stack.getItem() instanceof IGun gun)) {
            return MISS;
        }
        ItemStack hand = player.getMainHandItem();
        // The given stack may be a different object from the hand stack; it still counts when gun
        // id, display id and scope attachment all match, otherwise the result is MISS.
        if (!(hand.getItem() instanceof IGun current)
                || hand != stack && (!gun.getGunId(stack).equals(current.getGunId(hand))
                || !gun.getGunDisplayId(stack).equals(current.getGunDisplayId(hand))
                || !gun.getAttachmentId(stack, AttachmentType.SCOPE).equals(current.getAttachmentId(hand, AttachmentType.SCOPE)))) {
            return MISS;
        }
        // Comparison is by identity, so any new player or hand stack object discards every cached
        // distance.
        if (owner != player || held != hand) {
            samples.clear();
            owner = player;
            held = hand;
        }
        // Only read out when nearly fully aimed.
        float partial = mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        if (IClientPlayerGunOperator.fromLocalPlayer(player).getClientAimingProgress(partial) < 0.9F) {
            // Removing the sample forces a fresh measurement on the next aim instead of showing a
            // stale value.
            samples.remove(config);
            return MISS;
        }
        long tick = player.level().getGameTime();
        Sample old = samples.get(config);
        // tick >= old.tick makes a backwards jump in game time remeasure. With refreshTick 5 and a
        // sample at tick 100, ticks 100 to 104 reuse it and tick 105 measures again.
        if (old != null && tick >= old.tick && tick - old.tick < config.getRefreshTick()) {
            return old;
        }
        Hit hit = measure(player, partial, config.getMaxDistance());
        double slope = hit.entity && config.showsImpact() ? impact(player, hand, current, hit.blocks) : Double.NaN;
        Sample result = new Sample(tick, config.format(hit.blocks), slope);
        samples.put(config, result);
        return result;
    }

    private static double impact(LocalPlayer player, ItemStack stack, IGun gun, double distance) {
        ClientGunIndex index = TimelessAPI.getClientGunIndex(gun.getGunId(stack)).orElse(null);
        if (index == null || index.getGunData().getBulletData() == null) {
            return Double.NaN;
        }
        BulletData data = index.getGunData().getBulletData();
        AttachmentCacheProperty cache = IGunOperator.fromLivingEntity(player).getCacheProperty();
        // Example: data speed 200 blocks per second with modifier 1.0 gives 10 blocks per tick,
        // and lifeSecond 1.5 allows 30 simulated ticks.
        float speed = cache == null ? data.getSpeed()
                : cache.getCacheOrDefault(GunProperties.AMMO_SPEED, data.getSpeed());
        // data speed is per second; the simulation steps per tick
        return ImpactPreview.slope(distance, speed * AmmoConfig.GLOBAL_BULLET_SPEED_MODIFIER.get() / 20.0,
                data.getGravity(), data.getFriction(), (int) (data.getLifeSecond() * 20));
    }

    /**
     * Walks the ray in 32-block segments up to the first block hit and
     * returns the nearest entity hit in the earliest segment that has one.
     */
    private static Hit measure(LocalPlayer player, float partial, float range) {
        // A zero range ends the measurement at once with a miss, skipping the ray trace.
        if (range == 0) {
            return new Hit(-1, false);
        }
        Level level = player.level();
        Vec3 eye = player.getEyePosition(partial);
        Vec3 look = player.getViewVector(partial);
        BlockHitResult block = BlockRayTrace.rayTraceBlocks(level, new ClipContext(
                eye, eye.add(look.scale(range)), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        boolean miss = block.getType() == HitResult.Type.MISS;
        // The entity search ends at the first solid block or at range, so entities behind a wall
        // are never reported.
        double endDistance = miss ? range : Math.min(range, eye.distanceTo(block.getLocation()));
        // Example: endDistance 70 is searched as segments 0 to 32, 32 to 64 and 64 to 70, nearest
        // first.
        for (double d = 0; d < endDistance; d += 32.0) {
            Vec3 from = eye.add(look.scale(d));
            Vec3 to = eye.add(look.scale(Math.min(endDistance, d + 32.0)));
            // The search area gets the same padding as the entity boxes, so entities whose padded
            // box reaches the ray are still collected.
            AABB area = new AABB(from, to).inflate(0.25, 8.0, 0.25);
            double closest = Double.POSITIVE_INFINITY;
            for (Entity entity : level.getEntities(player, area,
                    target -> target.isAlive() && target.isPickable()
                            && !target.isSpectator() && !target.isPassengerOfSameVehicle(player))) {
                // Padded hitbox so near misses still register.
                AABB box = HitboxHelper.getFixedBoundingBox(entity, player).inflate(0.25, 8.0, 0.25);
                // A ray starting inside a padded box reports the segment start d, which is 0 for
                // the first segment.
                if (box.contains(from)) {
                    return new Hit(d, true);
                }
                Optional<Vec3> hit = box.clip(from, to);
                if (hit.isPresent()) {
                    closest = Math.min(closest, eye.distanceTo(hit.get()));
                }
            }
            if (Double.isFinite(closest)) {
                // Nearest entity in this segment, before any block.
                return new Hit(Math.min(closest, endDistance), true);
            }
        }
        // Without an entity hit this is the block distance, or -1 when nothing was hit within
        // range.
        return new Hit(miss ? -1.0 : endDistance, false);
    }
}
