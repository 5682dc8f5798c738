/*
 * Declares the client render options in five sections: render, effect, scope, debug and compat.
 * init fills every static field from the builder it is passed, so each field is null until
 * ConfigPersist.register has run it on the client builder. Values are then read through these
 * ConfigValue handles.
 */
package com.tacz.guns.config.client;

import com.tacz.guns.client.renderer.crosshair.CrosshairType;

import net.minecraftforge.common.ForgeConfigSpec;

public final class RenderConfig {
    /**
     * Each field is a handle into the client spec. Its current value is read with get() once the
     * client config has loaded.
     */
    public static ForgeConfigSpec.EnumValue<CrosshairType> CROSSHAIR_TYPE;
    public static ForgeConfigSpec.BooleanValue ENABLE_TACZ_ID_IN_TOOLTIP;
    public static ForgeConfigSpec.BooleanValue RENDER_CREATIVE_PACK_SIDEBAR;
    public static ForgeConfigSpec.IntValue TARGET_RENDER_DISTANCE;
    public static ForgeConfigSpec.BooleanValue BLOCK_ENTITY_TRANSLUCENT;
    public static ForgeConfigSpec.IntValue DROPPED_GUN_SPRITE_DISTANCE;
    public static ForgeConfigSpec.BooleanValue HIT_PARTICLE_ENABLE;
    public static ForgeConfigSpec.BooleanValue HIT_EXTRA_PARTICLE_ENABLE;
    public static ForgeConfigSpec.IntValue HIT_PARTICLE_MAX_DISTANCE;
    public static ForgeConfigSpec.BooleanValue RENDER_MUZZLE_SMOKE;
    public static ForgeConfigSpec.BooleanValue MUZZLE_SURFACE_LIGHT;
    public static ForgeConfigSpec.BooleanValue LEGACY_MUZZLE_LIGHT;
    public static ForgeConfigSpec.BooleanValue EXPLOSION_SURFACE_LIGHT;
    public static ForgeConfigSpec.BooleanValue DEBUG_DISABLE_MUZZLE_FLASH;
    public static ForgeConfigSpec.BooleanValue SCOPE_MASK_ENABLE;
    public static ForgeConfigSpec.BooleanValue SCOPE_THERMAL_ENABLE;
    public static ForgeConfigSpec.BooleanValue EXPERIMENTAL_SCOPE_LENS;
    public static ForgeConfigSpec.BooleanValue ILLUMINATED_REAL_SKY;
    public static ForgeConfigSpec.BooleanValue HEAD_SHOT_DEBUG_HITBOX;
    public static ForgeConfigSpec.BooleanValue YSM_COMPAT;

    private RenderConfig() {
    }

    public static void init(ForgeConfigSpec.Builder builder) {
        // push and pop bracket each section, and every push below is matched by a pop. Without
        // that, later keys would nest inside the previous section.
        builder.push("render");
        // The enum is stored by constant name. A name in the file that is not a CrosshairType
        // constant fails validation and is reset to DOT_1.
        CROSSHAIR_TYPE = builder.comment("The crosshair shown while holding a gun").defineEnum("CrosshairType", CrosshairType.DOT_1);
        ENABLE_TACZ_ID_IN_TOOLTIP = builder.comment("Shows the gun, ammo, attachment or block id in advanced tooltips (F3+H)")
                .define("EnableTaczIdInTooltip", true);
        RENDER_CREATIVE_PACK_SIDEBAR = builder.comment("Shows the gun pack filter beside the mod's creative tabs")
                .define("RenderCreativePackSidebar", true);
        TARGET_RENDER_DISTANCE = builder.comment("How far away, in blocks, display racks, targets and statues are drawn")
                .defineInRange("TargetRenderDistance", 128, 0, Integer.MAX_VALUE);
        BLOCK_ENTITY_TRANSLUCENT = builder.comment("Draws statues with a translucent render type")
                .define("BlockEntityTranslucent", false);
        DROPPED_GUN_SPRITE_DISTANCE = builder.comment("Dropped guns farther than this many blocks are drawn as a flat card; 0 always, negative never")
                .defineInRange("DroppedGunSpriteDistance", 16, -1, Integer.MAX_VALUE);
        builder.pop();

        builder.push("effect");
        HIT_PARTICLE_ENABLE = builder.comment("Shows particles where bullets hit blocks").define("HitParticleEnable", true);
        HIT_EXTRA_PARTICLE_ENABLE = builder.comment("Shows the extra hit particles a gun pack defines").define("HitExtraParticleEnable", true);
        // This uses the same -1 floor as above; with 0 or -1 the distance limit is off and every
        // hit particle is shown.
        HIT_PARTICLE_MAX_DISTANCE = builder.comment("Hit particles farther than this many blocks are not shown; 0 or less shows all")
                .defineInRange("HitParticleMaxDistance", 64, -1, Integer.MAX_VALUE);
        RENDER_MUZZLE_SMOKE = builder.comment("Shows muzzle smoke").define("RenderMuzzleSmoke", true);
        MUZZLE_SURFACE_LIGHT = builder.comment("Muzzle flashes light up nearby surfaces").define("MuzzleSurfaceLight", true);
        LEGACY_MUZZLE_LIGHT = builder.comment("Uses the older muzzle flash lighting instead").define("LegacyMuzzleLight", false);
        EXPLOSION_SURFACE_LIGHT = builder.comment("Explosions light up nearby surfaces").define("ExplosionSurfaceLight", true);
        DEBUG_DISABLE_MUZZLE_FLASH = builder.comment("Debug: hides every muzzle flash").define("DebugDisableMuzzleFlash", false);
        builder.pop();

        builder.push("scope");
        SCOPE_MASK_ENABLE = builder.comment("Masks the view outside the scope lens while aiming").define("ScopeMaskEnable", true);
        SCOPE_THERMAL_ENABLE = builder.comment("Lets thermal scopes show their thermal view").define("ScopeThermalEnable", true);
        // Off by default like the other experimental and debug switches here;
        // ExperimentalScopeLens is a plain boolean that other code reads.
        EXPERIMENTAL_SCOPE_LENS = builder.comment("Experimental: draws the scope lens from the mask of the frame before")
                .define("ExperimentalScopeLens", false);
        ILLUMINATED_REAL_SKY = builder.comment("Under a shader pack, glowing gun parts keep the sky light instead of full brightness")
                .define("IlluminatedRealSky", false);
        builder.pop();

        builder.push("debug");
        HEAD_SHOT_DEBUG_HITBOX = builder.comment("With F3+B, draws the head-shot box of entities").define("HeadShotDebugHitbox", false);
        builder.pop();

        builder.push("compat");
        // Defaults to true, but per its text it only has an effect while that model mod is loaded.
        YSM_COMPAT = builder.comment("Lets Yes Steve Model animate players holding guns while it is loaded").define("YsmCompat", true);
        builder.pop();
    }
}
