/*
 * Measures the distance along the local player's view to the nearest entity or block and turns it
 * into zero-padded text, with an optional bullet-drop marker for entity hits. getText drives all
 * of it: it reuses the cached text until the refresh interval runs out, then calls updateResult,
 * which ray-traces blocks and looks for a nearer entity along the same segment. On an entity hit,
 * updateImpactPrediction simulates the drop and turns it into a vertical screen offset scaled by
 * the current FOV. All state is static and shared, so setCurrentConfig must run before getText,
 * and the impact getters report whatever the last update left.
 */
package com.tacz.guns.client.resource.pojo.display.gun;

import com.tacz.guns.api.GunProperties;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.client.event.CameraSetupEvent;
import com.tacz.guns.client.resource.GunDisplayInstance;
import com.tacz.guns.client.resource.index.ClientGunIndex;
import com.tacz.guns.config.common.AmmoConfig;
import com.tacz.guns.resource.modifier.AttachmentCacheProperty;
import com.tacz.guns.resource.pojo.data.gun.BulletData;
import com.tacz.guns.resource.pojo.data.gun.GunData;
import com.tacz.guns.util.HitboxHelper;
import com.tacz.guns.util.block.BlockRayTrace;
import com.tacz.guns.util.math.Easing;
import com.tacz.guns.util.math.MathUtil;
import com.tacz.guns.util.time.GunTime;

import java.util.Comparator;
import java.util.Optional;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class RangefinderManager {
    /**
     * Shown when nothing is hit, or when there is no player or held stack.
     */
    private static final String MISS_TEXT = "---";
    private static final double ENTITY_XZ_EXPAND = 0.25;
    /**
     * Applied both to the scan box and to each entity's hitbox, so a ray passing up to 8 blocks
     * above or below an entity still counts as hitting it.
     */
    private static final double ENTITY_Y_EXPAND = 8.0;
    /**
     * 20 ticks per second; turns refresh intervals in ticks into milliseconds.
     */
    private static final long MILLIS_PER_TICK = 50L;
    /**
     * Passed to the world's entity query; null entities are rejected before the other three checks
     * run.
     */
    private static final Predicate<Entity> RANGEFINDER_TARGETS = entity -> entity != null && entity.m_6087_() && !entity.m_5833_() && entity.m_6084_();

    private static Rangefinder currentConfig = null;
    private static long lastUpdateTimestamp = 0L;
    /**
     * Starts at 2, and resetTimestamps restores the same value.
     */
    private static int lastRefreshTick = 2;
    private static String text = MISS_TEXT;
    private static boolean hitEntity = false;
    private static double hitDistance = 0.0;
    private static float impactProjectionY = 0.0F;
    private static int impactPredictionColor = 0xFFFFFFFF;
    private static float impactPredictionScale = 1.0F;
    private static boolean showImpactPrediction = false;

    private RangefinderManager() {}

    /**
     * Clears the config, the cache time and every result field, so the next getText call cannot
     * reuse stale text.
     */
    public static void resetTimestamps() {
        currentConfig = null;
        lastUpdateTimestamp = 0L;
        lastRefreshTick = 2;
        clearResult();
    }

    /**
     * While null, getText returns an empty string and no measuring happens.
     */
    public static void setCurrentConfig(@Nullable Rangefinder config) { currentConfig = config; }

    public static void clearCurrentConfig() { currentConfig = null; }

    /**
     * Returns an empty string with no config and MISS_TEXT with no player or an empty stack;
     * otherwise it returns cached or freshly computed text.
     */
    public static String getText(ItemStack stack) {
        if (currentConfig == null) {
            return "";
        }

        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || stack == null || stack.m_41619_()) {
            lastUpdateTimestamp = 0L;
            clearResult();
            return MISS_TEXT;
        }

        int refreshTick = currentConfig.getRefreshTick();
        long now = GunTime.nowMillis();
        // A zero timestamp means nothing has been measured yet; otherwise the text is reused while
        // less than refreshTick × 50 ms has passed (refreshTick 4 gives 200 ms) and the interval
        // has not changed since the last update.
        if (lastUpdateTimestamp != 0L && GunTime.isWithin(lastUpdateTimestamp, refreshTick * MILLIS_PER_TICK) && refreshTick == lastRefreshTick) {
            return text;
        }

        lastUpdateTimestamp = now;
        lastRefreshTick = refreshTick;
        updateResult(player, stack, currentConfig);
        return text;
    }

    /**
     * True only while a recent entity-hit prediction exists and the player is still almost fully
     * aimed.
     */
    public static boolean shouldRenderImpactPrediction() {
        if (!showImpactPrediction) {
            return false;
        }
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // The marker outlives the refresh interval by one tick (refresh 2 gives 150 ms), so it
        // stays steady between updates but expires if getText stops being called.
        if (player == null || !GunTime.isWithin(lastUpdateTimestamp, (lastRefreshTick + 1L) * MILLIS_PER_TICK)) {
            showImpactPrediction = false;
            return false;
        }
        if (player instanceof IClientPlayerGunOperator operator) {
            // Same 0.9 aiming threshold that updateResult uses.
            if (operator.getClientAimingProgress(mc.m_91296_()) < 0.9F) {
                showImpactPrediction = false;
                return false;
            }
            return true;
        }
        showImpactPrediction = false;
        return false;
    }

    public static float getImpactProjectionY() {
        return impactProjectionY;
    }

    public static int getImpactPredictionColor() {
        return impactPredictionColor;
    }

    public static float getImpactPredictionScale() {
        return impactPredictionScale;
    }

    private static void updateResult(LocalPlayer player, ItemStack stack, Rangefinder config) {
        // Copied before any early return, so the getters follow the config even on a miss.
        impactPredictionColor = config.getImpactPredictionColor();
        impactPredictionScale = config.getImpactPredictionScale();
        if (!(stack.m_41720_() instanceof IGun iGun) || !(player instanceof IClientPlayerGunOperator operator)) {
            clearResult();
            return;
        }
        if (operator.getClientAimingProgress(Minecraft.m_91087_().m_91296_()) < 0.9F) {
            clearResult();
            return;
        }

        float maxDistance = config.getMaxDistance();
        Vec3 start = player.m_20299_(Minecraft.m_91087_().m_91296_());
        Vec3 look = player.m_20252_(Minecraft.m_91087_().m_91296_());
        Vec3 end = start.m_82549_(look.m_82490_(maxDistance));
        BlockHitResult blockResult = BlockRayTrace.rayTraceBlocks(player.m_9236_(), new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // Double.MAX_VALUE marks a block miss and doubles as the entity distance cap, letting
        // entities anywhere on the segment count.
        double blockDistance = blockResult.m_6662_() == HitResult.Type.MISS ? Double.MAX_VALUE : start.m_82554_(blockResult.m_82450_());
        EntityHit entityHit = findEntityHit(player, start, end, blockDistance).orElse(null);

        // An entity hit takes priority because findEntityHit has already dropped entities farther
        // away than the block hit.
        if (entityHit != null) {
            double distance = start.m_82554_(entityHit.hitPos());
            setDistanceText(distance, true, maxDistance);
            updateImpactPrediction(player, stack, iGun, config, distance);
        } else if (blockDistance != Double.MAX_VALUE) {
            setDistanceText(blockDistance, false, maxDistance);
            // Block hits never show the impact marker.
            showImpactPrediction = false;
        } else {
            clearResult();
        }
    }

    private static Optional<EntityHit> findEntityHit(LocalPlayer player, Vec3 start, Vec3 end, double maxDistance) {
        // The box spans the whole ray segment plus the expansion; each candidate's fixed hitbox is
        // expanded by the same amounts and clipped against the segment, and the nearest entry
        // point within maxDistance wins.
        AABB scanBox = new AABB(start, end).m_82377_(ENTITY_XZ_EXPAND, ENTITY_Y_EXPAND, ENTITY_XZ_EXPAND);
        return player.m_9236_().m_6249_(player, scanBox, RANGEFINDER_TARGETS)
                .stream()
                .filter(entity -> !entity.equals(player))
                .filter(entity -> !entity.m_20365_(player))
                .map(entity -> HitboxHelper.getFixedBoundingBox(entity, player)
                        .m_82377_(ENTITY_XZ_EXPAND, ENTITY_Y_EXPAND, ENTITY_XZ_EXPAND)
                        .m_82371_(start, end)
                        .map(EntityHit::new)
                        .orElse(null))
                .filter(hit -> hit != null && start.m_82554_(hit.hitPos()) <= maxDistance)
                .min(Comparator.comparingDouble(hit -> start.m_82554_(hit.hitPos())));
    }

    private static void setDistanceText(double distance, boolean entityHit, float maxDistance) {
        hitDistance = distance;
        hitEntity = entityHit;
        // Rounds half up: 12.5 becomes 13.
        int roundedDistance = Mth.m_14107_(distance + 0.5);
        // Pads to the digit count of the rounded maximum, so a max of 150 and a distance of 7.4
        // give "007"; longer values are neither padded nor cut.
        int digits = Integer.toString(Mth.m_14107_(maxDistance + 0.5)).length();
        String distanceText = Integer.toString(roundedDistance);
        text = "0".repeat(Math.max(0, digits - distanceText.length())) + distanceText;
    }

    private static void clearResult() {
        text = MISS_TEXT;
        hitEntity = false;
        hitDistance = 0.0;
        impactProjectionY = 0.0F;
        showImpactPrediction = false;
    }

    private static void updateImpactPrediction(LocalPlayer player, ItemStack stack, IGun iGun, Rangefinder config, double distance) {
        // Cleared first so every early return below leaves the marker hidden.
        showImpactPrediction = false;
        if (!hitEntity || !config.isShowImpactPrediction() || MISS_TEXT.equals(text) || distance <= 0.0) {
            return;
        }

        ResourceLocation gunId = iGun.getGunId(stack);
        ClientGunIndex gunIndex = TimelessAPI.getClientGunIndex(gunId).orElse(null);
        if (gunIndex == null) {
            return;
        }

        GunData gunData = gunIndex.getGunData();
        if (gunData == null || gunData.getBulletData() == null) {
            return;
        }

        BulletData bulletData = gunData.getBulletData();
        float speed = getAmmoSpeed(player, stack, bulletData);
        if (speed <= 0.0F) {
            return;
        }

        Vec3 look = player.m_20252_(Minecraft.m_91087_().m_91296_());
        // The speed is divided by 20 ticks per second to give the per-tick step that calculateDrop
        // simulates.
        double drop = calculateDrop(distance, look.f_82480_, speed / 20.0F, bulletData.getGravity(), bulletData.getFriction());
        if (!Double.isFinite(drop)) {
            return;
        }

        float fov = getCurrentFov(player, stack, iGun);
        // The drop is negative when the bullet lands below the sight line, so the angle is
        // positive; the 0.001 floor keeps the division off zero.
        double angle = Math.atan2(-drop, Math.max(distance, 0.001));
        // Ratio of the angle's tangent to the tangent of half the FOV: a drop of 1 block at 100
        // with a 70° FOV gives 0.01 / 0.700 ≈ 0.0143 of the half-height.
        impactProjectionY = (float) (Math.tan(angle) / Math.tan(Math.toRadians(fov) / 2.0));
        // A non-finite offset, such as from a degenerate FOV, hides the marker.
        showImpactPrediction = Float.isFinite(impactProjectionY);
    }

    /**
     * Prefers the attachment-modified AMMO_SPEED cache and falls back to the base speed if there
     * is no cache or reading it throws; the result is scaled by the global modifier and floored at
     * 0, which disables prediction.
     */
    private static float getAmmoSpeed(LocalPlayer player, ItemStack stack, BulletData bulletData) {
        float speed = bulletData.getSpeed();
        AttachmentCacheProperty cacheProperty = IGunOperator.fromLivingEntity(player).getCacheProperty();
        if (cacheProperty != null) {
            try {
                speed = cacheProperty.getCache(GunProperties.AMMO_SPEED).floatValue();
            } catch (RuntimeException ignored) {
                speed = bulletData.getSpeed();
            }
        }
        return Math.max(0.0F, speed * AmmoConfig.GLOBAL_BULLET_SPEED_MODIFIER.get().floatValue());
    }

    /**
     * Blends the configured FOV toward the aiming zoom by eased aim progress (full aim with zoom 4
     * gives magnification 4); a smooth curve returns the live camera FOV instead when it is
     * positive and finite.
     */
    private static float getCurrentFov(LocalPlayer player, ItemStack stack, IGun iGun) {
        float configuredFov = Minecraft.m_91087_().f_91066_.m_231837_().m_231551_().floatValue();
        float aimingProgress = IClientPlayerGunOperator.fromLocalPlayer(player).getClientAimingProgress(Minecraft.m_91087_().m_91296_());
        AdsFov.Channel curve = TimelessAPI.getGunDisplay(stack)
                .map(GunDisplayInstance::getAdsFov)
                .map(AdsFov::getWorld)
                .orElse(null);
        float fovProgress = curve == null ? (float) Easing.easeInExpo(aimingProgress) : curve.evaluate(aimingProgress);
        float zoom = iGun.getAimingZoom(stack);
        float targetFov = (float) MathUtil.magnificationToFov(1.0F + (zoom - 1.0F) * fovProgress, configuredFov);
        if (curve != null && curve.isSmooth()) {
            float actualFov = CameraSetupEvent.WORLD_FOV_DYNAMICS.get();
            if (Float.isFinite(actualFov) && actualFov > 0.0F) {
                return actualFov;
            }
        }
        return targetFov;
    }

    // Steps the bullet tick by tick and returns how far it ends up below the straight line of sight
    private static double calculateDrop(double distance, double lookY, float speedPerTick, float gravity, float friction) {
        double traveled = 0.0;
        double vertical = 0.0;
        double speed = speedPerTick;
        double verticalVelocity = lookY * speedPerTick;
        // Stops after 600 ticks, once the target distance is covered, or when drag has nearly
        // stopped the bullet; in the last two cases the remaining distance adds no vertical
        // travel.
        for (int i = 0; i < 600 && traveled < distance && speed > 0.0001; i++) {
            // The final step is partial, and ratio scales that tick's vertical move to match.
            double step = Math.min(speed, distance - traveled);
            double ratio = step / speed;
            vertical += verticalVelocity * ratio;
            traveled += step;
            speed *= (1.0F - friction);
            verticalVelocity = verticalVelocity * (1.0F - friction) - gravity;
        }
        // Subtracts the straight sight line, so no gravity and no friction give 0; lookY 0, speed
        // 10, gravity 0.05 and distance 20 give -0.05.
        return vertical - lookY * distance;
    }

    /**
     * Holds the point where the ray enters an entity's expanded hitbox.
     */
    private record EntityHit(Vec3 hitPos) {}
}
