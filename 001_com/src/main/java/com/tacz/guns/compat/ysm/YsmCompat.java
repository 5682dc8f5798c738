package com.tacz.guns.compat.ysm;

import com.tacz.guns.GunMod;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.gun.FireMode;
import com.tacz.guns.client.model.functional.MuzzleFlashRender;
import com.tacz.guns.client.model.functional.ShellRender;
import com.tacz.guns.config.client.RenderConfig;
import com.tacz.guns.resource.index.CommonGunIndex;

import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Readers for gun state exposed to Yes Steve Model animation variables.
 *
 * <ul>
 *   <li>All methods are tolerant of null inputs.</li>
 *   <li>Errors are swallowed, logged once per reader, and a neutral value is returned.</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public final class YsmCompat {

    /** Mod id of Yes Steve Model. */
    public static final String MOD_ID = "yes_steve_model";

    /** Variable names exposed to YSM's animation expressions. */
    public static final String VAR_HOLD_GUN = "tac_hold_gun";
    public static final String VAR_GUN_TYPE = "tac_gun_type";
    public static final String VAR_GUN_ID = "tac_gun_id";
    public static final String VAR_IS_FIRE = "tac_is_fire";
    public static final String VAR_IS_AIM = "tac_is_aim";
    public static final String VAR_IS_RELOAD = "tac_is_reload";

    /** Additional flags exposed to YSM model scripts. */
    public static final String VAR_IS_MELEE = "tac_is_melee";
    public static final String VAR_IS_DRAW = "tac_is_draw";
    public static final String VAR_FIRE_MODE = "tac_fire_mode";

    private static final String EMPTY = "";
    /**
     * Volatile so a change made on one thread is seen by the render thread without locking.
     */
    private static volatile boolean externalGunRender = false;

    private YsmCompat() {
    }

    // ---------- detection ----------

    public static boolean isModPresent() {
        return FabricLoader.getInstance().isModLoaded(MOD_ID);
    }

    /**
     * Returns {@code true} if YSM compatibility is enabled (mod present AND config flag on).
     */
    public static boolean isEnabled() {
        if (!isModPresent()) return false;
        // A null config entry counts as enabled, so only an explicit false turns compatibility off
        // while the mod is loaded.
        return RenderConfig.YSM_COMPAT == null || RenderConfig.YSM_COMPAT.get();
    }

    public static void setExternalGunRender(boolean active) {
        externalGunRender = active;
    }

    public static boolean isExternalGunRenderActive() {
        // The stored flag alone is not enough: it reads false whenever compatibility is off, even
        // if the flag was never cleared.
        return externalGunRender && isEnabled();
    }

    public static void clearExternalGunRender() {
        externalGunRender = false;
    }

    /**
     * Sets static flags shared by both renderers. Every call must be paired with endSelfFlashPass,
     * or later muzzle-flash and shell renders keep the self flag.
     */
    public static void beginSelfFlashPass() {
        MuzzleFlashRender.isSelf = true;
        ShellRender.isSelf = true;
    }

    public static void endSelfFlashPass() {
        MuzzleFlashRender.isSelf = false;
        ShellRender.isSelf = false;
    }

    // ---------- variable readers ----------
    // Every reader returns a safe neutral value if it can't compute the real one.

    /**
     * @return true if the main-hand item is an {@link IGun}.
     */
    public static boolean isHoldingGun(@Nullable LivingEntity entity) {
        if (entity == null) return false;
        try {
            return IGun.mainHandHoldGun(entity);
        } catch (RuntimeException | LinkageError t) {
            logOnce("isHoldingGun", t);
            return false;
        }
    }

    /**
     * @return the gun type from the gun index, or empty string when the
     *         held item isn't a recognized gun.
     */
    @NotNull
    public static String getGunType(@Nullable ItemStack stack) {
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null) return EMPTY;
        try {
            Optional<CommonGunIndex> index = TimelessAPI.getCommonGunIndex(gun.getGunId(stack));
            // An id with no entry in the gun index gives an empty type, the same value as holding
            // no gun.
            return index.map(CommonGunIndex::getType).orElse(EMPTY);
        } catch (RuntimeException | LinkageError t) {
            logOnce("getGunType", t);
            return EMPTY;
        }
    }

    /** Shortcut for the held-from-entity case. */
    @NotNull
    public static String getGunType(@Nullable LivingEntity entity) {
        if (entity == null) return EMPTY;
        return getGunType(entity.getMainHandItem());
    }

    /**
     * @return the held gun id in {@code namespace:path} form, or empty when not a gun.
     */
    @NotNull
    public static String getGunId(@Nullable ItemStack stack) {
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null) return EMPTY;
        var id = gun.getGunId(stack);
        // Identifier.toString gives the namespace:path form, e.g. a namespace "tacz" and path
        // "ak47" give "tacz:ak47".
        return id == null ? EMPTY : id.toString();
    }

    @NotNull
    public static String getGunId(@Nullable LivingEntity entity) {
        if (entity == null) return EMPTY;
        return getGunId(entity.getMainHandItem());
    }

    /** Fire mode name, or empty when unknown or unavailable. */
    @NotNull
    public static String getFireMode(@Nullable LivingEntity entity) {
        if (entity == null) return EMPTY;
        try {
            FireMode mode = IGun.getMainHandFireMode(entity);
            // UNKNOWN is reported as empty, so scripts see the same value as when no gun is held.
            return (mode == null || mode == FireMode.UNKNOWN) ? EMPTY : mode.name();
        } catch (RuntimeException | LinkageError t) {
            logOnce("getFireMode", t);
            return EMPTY;
        }
    }

    /** Shooting flag — true while the operator's server-synced or client predicted cooldown has not yet elapsed. */
    public static boolean isFiring(@Nullable LivingEntity entity) {
        IGunOperator op = operatorOf(entity);
        if (op == null) return false;
        // The synced value applies to every operator. Only the local player adds its
        // client-predicted cooldown, taking the larger of the two.
        long cooldown = op.getSynShootCoolDown();
        if (entity instanceof LocalPlayer localPlayer) {
            try {
                cooldown = Math.max(cooldown, IClientPlayerGunOperator.fromLocalPlayer(localPlayer).getClientShootCoolDown());
            } catch (RuntimeException | LinkageError t) {
                // If the client value can't be read, the synced cooldown alone still decides the
                // result.
                logOnce("isFiring#clientCoolDown", t);
            }
        }
        return cooldown > 0L;
    }

    /** Aiming flag — strictly positive synced aiming progress. */
    public static boolean isAiming(@Nullable LivingEntity entity) {
        final IGunOperator op = operatorOf(entity);
        // Strictly positive, so a progress of exactly 0 reads as not aiming.
        return op != null && op.getSynAimingProgress() > 0.0F;
    }

    /** Reloading flag — synced reload countdown is above zero. */
    public static boolean isReloading(@Nullable LivingEntity entity) {
        IGunOperator op = operatorOf(entity);
        if (op == null) return false;
        try {
            return op.getSynReloadState().getCountDown() > 0L;
        } catch (RuntimeException | LinkageError t) {
            logOnce("isReloading", t);
            return false;
        }
    }

    /** Melee attack in progress — synced melee cooldown is above zero. */
    public static boolean isMelee(@Nullable LivingEntity entity) {
        IGunOperator op = operatorOf(entity);
        return op != null && op.getSynMeleeCoolDown() > 0L;
    }

    /** Draw animation in progress — synced draw cooldown is above zero. */
    public static boolean isDrawing(@Nullable LivingEntity entity) {
        IGunOperator op = operatorOf(entity);
        return op != null && op.getSynDrawCoolDown() > 0L;
    }

    @Nullable
    private static IGunOperator operatorOf(@Nullable LivingEntity entity) {
        if (entity == null) return null;
        // Entities that don't implement IGunOperator give null, so every flag reader returns false
        // for them.
        if (entity instanceof IGunOperator op) return op;
        return null;
    }

    // ---------- helpers ----------

    private static final Set<String> logged = ConcurrentHashMap.newKeySet();

    private static void logOnce(String where, Throwable t) {
        // Set.add is true only on the first insert, so each reader name warns once per run. A
        // later, different error under the same name is not logged.
        if (logged.add(where)) {
            GunMod.LOGGER.warn("[TACZ X YSM] {} failed; YSM will see the neutral value from now on.", where, t);
        }
    }

    /** Whether the camera is in first person. */
    public static boolean isFirstPerson(@NotNull Minecraft mc) {
        return mc.options.getCameraType().isFirstPerson();
    }
}
