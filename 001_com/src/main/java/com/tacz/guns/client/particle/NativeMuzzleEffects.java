/*
 * Turns client-side gunshots into muzzle flash quads, smoke puffs, particle emitters and surface
 * lights. onShot stores one Shot per shooter, or a legacy light level for guns without a renewed
 * muzzle-flash profile. extract reads that Shot while the gun item renders: it spawns smoke or a
 * custom effect once, and draws the sprite flash each frame while the flash is still alive. Smoke
 * puffs live in a shared list and are drawn by the level COLLECT_SUBMITS hook set up in register.
 * All state is static and shared; synchronizeSession wipes it when the GunTime epoch or the level
 * changes, and beginEntity/endEntity bracket an entity render so third-person lookups know the
 * shooter id.
 */
package com.tacz.guns.client.particle;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.tacz.guns.GunMod;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.event.common.GunFirePostEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.client.model.IFunctionalSubmitter;
import com.tacz.guns.client.particle.bedrock.particle.data.ParticleEffectDefinition;
import com.tacz.guns.client.particle.bedrock.particle.resource.ParticleDefinitionLoader;
import com.tacz.guns.client.particle.bedrock.particle.world.WorldEmitterManager;
import com.tacz.guns.config.client.RenderConfig;
import com.tacz.guns.util.IlluminatedLights;
import com.tacz.guns.util.time.GunTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Muzzle flash and smoke submission for both perspectives, plus muzzle surface lights. */
public final class NativeMuzzleEffects {
  /**
   * Holds the entity id on a render state; extracted writes it and beginEntity reads it back to
   * set currentOwner.
   */
  private static final RenderStateDataKey<Integer> OWNER = RenderStateDataKey.create(() -> "tacz muzzle owner");
  private static final Identifier FLASH = Identifier.parse("tacz:muzzle_flash");
  private static final Identifier SMOKE = Identifier.parse("tacz:muzzle_flash_smoke");
  private static final Identifier FLASH_TEXTURE = Identifier.parse("tacz:textures/particle/flash_strip.png");
  private static final Identifier SMOKE_TEXTURE = Identifier.parse("tacz:textures/particle/smoke_strip.png");
  /**
   * Pending shots keyed by shooter entity id, so a newer shot replaces the older one; entries are
   * pruned 150 ms after birth and new shooters are refused once 128 are pending.
   */
  private static final Map<Integer, Shot> SHOTS = new HashMap<>();
  /**
   * Set only by first-person legacy shots and cleared whenever the local player fires; flashLight
   * honours it for 50 ms.
   */
  private static LegacyExposure legacyExposure;

  private record LegacyExposure(Identifier gun, Identifier display, int light, long born) {
  }

  /**
   * Live smoke puffs in world coordinates; emitSmoke stops adding at 512.
   */
  private static final List<Puff> PUFFS = new ArrayList<>();
  /**
   * Profile ids already logged by supported, so each unknown id warns once until clear runs.
   */
  private static final Set<Identifier> WARNED = new HashSet<>();
  /**
   * Entity id whose render is in progress, or -1 when none is.
   */
  private static int currentOwner = -1;
  /**
   * Snapshot of GunTime epoch and client level; a mismatch in synchronizeSession triggers a full
   * clear.
   */
  private static long epoch = -1;
  private static Object level;
  /**
   * Running counters reported by diagnostics; clear does not reset them.
   */
  private static long firstFlashSubmits;
  private static long thirdFlashSubmits;
  private static long smokeBursts;
  private static long runtimeFirstFlashes;
  private static long runtimeThirdFlashes;
  private static long runtimeSmokeBursts;

  private NativeMuzzleEffects() {
  }

  public record Diagnostics(
      long firstFlashSubmits,
      long thirdFlashSubmits,
      long smokeBursts,
      int liveSmoke,
      int pendingShots,
      long runtimeFirstFlashes,
      long runtimeThirdFlashes,
      long runtimeSmokeBursts
  ) {
  }

  /**
   * Snapshot of the counters plus current puff and pending-shot counts.
   */
  public static Diagnostics diagnostics() {
    return new Diagnostics(firstFlashSubmits, thirdFlashSubmits, smokeBursts, PUFFS.size(), SHOTS.size(),
        runtimeFirstFlashes, runtimeThirdFlashes, runtimeSmokeBursts);
  }

  /**
   * State of one shot as seen by the renderer; rotation lies in [-60, 60) degrees and frame picks
   * column 4 to 17 of the 18-frame flash strip.
   */
  private static final class Shot {
    final MuzzleEffectParameters effect;
    final long born = GunTime.nowMillis();
    final Identifier gun;
    final Identifier displayId;
    final boolean firstPerson;
    final float offset;
    final float rotation = (float) (Math.random() * 120 - 60);
    final int frame = 4 + (int) (Math.random() * 14);
    /**
     * First frame time of a first-person sprite flash, -1 until it is first drawn.
     */
    long flashBorn = -1;
    /**
     * One-shot flags so smoke and a custom flash are started once per Shot even though extract
     * runs every frame.
     */
    boolean smoked;
    boolean customFlashed;

    Shot(MuzzleEffectParameters effect, Identifier gun, Identifier displayId, boolean firstPerson, float offset) {
      this.effect = effect;
      this.gun = gun;
      this.displayId = displayId;
      this.firstPerson = firstPerson;
      this.offset = offset;
    }
  }

  /**
   * One smoke sprite; lifetime is in seconds (0.12 to 0.25 from emitSmoke) and light is the packed
   * light captured at emission.
   */
  private record Puff(
      Vec3 origin, Vec3 velocity, long born, float lifetime, float size, float rotation, int light, boolean firstPerson
  ) {
  }

  public static void register() {
    GunFirePostEvent.EVENT.register(NativeMuzzleEffects::onShot);
    // The session is synchronised before drawing so expired puffs and stale shots are removed
    // first.
    LevelRenderEvents.COLLECT_SUBMITS.register(context -> {
      synchronizeSession();
      var camera = context.levelState().cameraRenderState;
      submitSmoke(context.submitNodeCollector(), camera.pos);
      com.tacz.guns.client.render.light.SurfaceLights.submit(context.submitNodeCollector(), camera.pos);
    });
  }

  /**
   * Records which entity a render state belongs to, so a later beginEntity can restore the id.
   */
  public static void extracted(Entity entity, EntityRenderState state) {
    if (state != null) {
      state.setData(OWNER, entity.getId());
    }
  }

  /**
   * Returns the previous owner so nested entity renders can restore it; the caller must hand that
   * value to endEntity.
   */
  public static int beginEntity(EntityRenderState state) {
    int old = currentOwner;
    Integer id = state.getData(OWNER);
    currentOwner = id == null ? -1 : id;
    return old;
  }

  public static int currentOwner() {
    return currentOwner;
  }

  public static void endEntity(int old) {
    currentOwner = old;
  }

  /**
   * Clears everything on epoch or level change, then prunes; now < born catches a clock that moved
   * backwards. A shot born at 1000 ms is gone at 1151 ms, and a puff with 0.2 s lifetime is gone
   * at 200 ms of age.
   */
  private static void synchronizeSession() {
    var mc = Minecraft.getInstance();
    if (epoch != GunTime.epoch() || level != mc.level) {
      clear();
      epoch = GunTime.epoch();
      level = mc.level;
    }
    long now = GunTime.nowMillis();
    SHOTS.values().removeIf(s -> now < s.born || now - s.born > 150);
    PUFFS.removeIf(p -> now < p.born || (now - p.born) / 1000f >= p.lifetime);
  }

  /**
   * Also resets the animation particle dispatcher and surface lights, so a session change drops
   * every muzzle-related effect.
   */
  public static void clear() {
    AnimationParticleDispatcher.clear();
    legacyExposure = null;
    com.tacz.guns.client.render.light.SurfaceLights.clear();
    SHOTS.clear();
    PUFFS.clear();
    WARNED.clear();
    currentOwner = -1;
    level = null;
    epoch = -1;
  }

  private static void onShot(GunFirePostEvent event) {
    // Server-side fire events are ignored; only the client draws effects.
    if (!event.getLogicalSide().isClient()) return;
    synchronizeSession();
    var mc = Minecraft.getInstance();
    var shooter = event.getShooter();
    var stack = event.getGunItemStack();
    var gun = IGun.getIGunOrNull(stack);
    if (gun == null || mc.level == null) return;
    var display = TimelessAPI.getGunDisplay(stack).orElse(null);
    // Any shot by the local player ends a previous legacy exposure, even if this gun takes the
    // renewed path.
    if (shooter == mc.player) {
      legacyExposure = null;
    }
    if (display == null || shooter.level() != mc.level) return;
    var flash = display.getMuzzleFlash();
    // First person means the local player is the shooter and the camera is in first-person mode;
    // everyone else is third person.
    boolean first = shooter == mc.player && mc.options.getCameraType().isFirstPerson();
    if (flash != null && flash.isRenew()) {
      var part = MuzzleAttachment.of(stack);
      var effect = MuzzleEffectParameters.resolve(flash, part.data(), part.silenced());
      // The surface light needs the config switch and a flash id for the current perspective.
      if (RenderConfig.MUZZLE_SURFACE_LIGHT.get() && !RenderConfig.DEBUG_DISABLE_MUZZLE_FLASH.get()
          && effect.hasFlash() && (first ? effect.firstFlash() : effect.thirdFlash()) != null) {
        com.tacz.guns.client.render.light.SurfaceLights.shot(shooter, gun.getGunId(stack),
            gun.getGunDisplayId(stack), first, part.offsetBb(), effect.flashLight());
      }
      // Once 128 shooters are pending, new shooters are dropped but shooters already present can
      // still refresh their entry.
      if (SHOTS.size() >= 128 && !SHOTS.containsKey(shooter.getId())) return;
      SHOTS.put(shooter.getId(), new Shot(effect, gun.getGunId(stack), gun.getGunDisplayId(stack), first,
          part.offsetBb()));
      return;
    }
    // Legacy path: needs the legacy light switch, and third-person shots additionally need the
    // surface light switch.
    if (!RenderConfig.LEGACY_MUZZLE_LIGHT.get() || RenderConfig.DEBUG_DISABLE_MUZZLE_FLASH.get()
        || !first && !RenderConfig.MUZZLE_SURFACE_LIGHT.get()) {
      return;
    }
    var id = gun.getGunId(stack);
    var index = TimelessAPI.getCommonGunIndex(id).orElse(null);
    if (index == null) return;
    var bullet = index.getBulletData();
    var explosion = bullet == null ? null : bullet.getExplosionData();
    int light = LegacyShotLight.level(flash, display.omitsMuzzleFlash(), index.getType(),
        explosion != null && explosion.isExplode(), MuzzleAttachment.of(stack), first);
    if (light <= 0) return;
    // Only first-person shots leave a legacy exposure for flashLight; third-person ones only feed
    // surface lights.
    if (first) {
      legacyExposure = new LegacyExposure(id, gun.getGunDisplayId(stack), light, GunTime.nowMillis());
    }
    com.tacz.guns.client.render.light.SurfaceLights.shot(shooter, id, gun.getGunDisplayId(stack), first, 0, light);
  }

  /**
   * Returns false only when the stack has no renewed muzzle flash; otherwise true, even if nothing
   * is drawn this frame.
   */
  public static boolean extract(ItemStack stack, IFunctionalSubmitter.ExtractionContext context) {
    var display = TimelessAPI.getGunDisplay(stack).orElse(null);
    if (display == null || display.getMuzzleFlash() == null || !display.getMuzzleFlash().isRenew()) return false;
    synchronizeSession();
    var mc = Minecraft.getInstance();
    boolean first = context.displayContext() != null && context.displayContext().firstPerson();
    // First person looks up the local player; third person relies on currentOwner set by
    // beginEntity.
    int id = first && mc.player != null ? mc.player.getId() : currentOwner;
    if (!first && (context.displayContext() == null
        || !com.tacz.guns.client.renderer.item.GunItemRendererWrapper.IS_MAIN_HAND_SUBMIT)) {
      return true; // Third-person effects are only drawn for the main-hand submit.
    }
    var shot = SHOTS.get(id);
    var gun = IGun.getIGunOrNull(stack);
    // The shot must match perspective, gun id and display id, so toggling the camera or swapping
    // guns within 150 ms draws nothing.
    if (shot == null || gun == null || shot.firstPerson != first || !shot.gun.equals(gun.getGunId(stack))
        || !shot.displayId.equals(gun.getGunDisplayId(stack))) return true;
    long age = GunTime.nowMillis() - shot.born;
    var effect = shot.effect;
    var pose = copy(context.poseStack());
    // The muzzle offset is in pixels; dividing by 16 converts it to blocks and pushes the pose
    // forward along -Z.
    pose.translate(0, 0, -shot.offset / 16f);
    var definitions = ParticleDefinitionLoader.getInstance();
    if (!shot.smoked) {
      shot.smoked = true;
      var smokeId = first ? effect.firstSmoke() : effect.thirdSmoke();
      if (effect.smokeEnabled() && smokeId != null && RenderConfig.RENDER_MUZZLE_SMOKE.get()) {
        var smoke = definitions.getDefinition(smokeId);
        // A loaded particle definition wins; the built-in puffs are used only when the id is
        // exactly SMOKE and speed is positive.
        if (smoke != null) {
          startDefinition(smoke, shot, pose, id, true);
        } else if (supported(smokeId, SMOKE) && effect.smokeSpeed() > 0) {
          emitSmoke(effect, first, worldPose(pose, first), context.light(),
              first ? com.tacz.guns.client.renderer.item.GunItemRendererWrapper.muzzleWorldScale() : 1f);
        }
      }
    }
    var flashId = first ? effect.firstFlash() : effect.thirdFlash();
    if (effect.hasFlash() && flashId != null) {
      var flash = definitions.getDefinition(flashId);
      // A custom flash definition is started once and replaces the sprite quad entirely, hence the
      // early return.
      if (flash != null) {
        if (!shot.customFlashed) {
          shot.customFlashed = true;
          if (!RenderConfig.DEBUG_DISABLE_MUZZLE_FLASH.get()) startDefinition(flash, shot, pose, id, false);
        }
        return true;
      }
      // First-person flashes last 20 ms from the first drawn frame; third-person ones last 150 ms
      // from the shot, matching the pruning window.
      if (shot.flashBorn < 0) shot.flashBorn = GunTime.nowMillis();
      long flashAge = first ? GunTime.nowMillis() - shot.flashBorn : age;
      long lifetime = first ? 20L : 150L;
      if (age < 0 || flashAge > lifetime || RenderConfig.DEBUG_DISABLE_MUZZLE_FLASH.get()
          || !supported(flashId, FLASH)) return true;
      // Half-size of the quad; flashScale 2 gives 0.9, a 1.8-block square. Non-finite or oversized
      // values are skipped.
      float size = effect.flashScale() * 0.45f;
      if (!Float.isFinite(size) || size > 32f) return true;
      pose.rotate(Axis.ZP.rotationDegrees(shot.rotation));
      boolean clipped = first
          && com.tacz.guns.client.render.scope.ScopeBodyRenderTypes.maskReadyForViewmodel(true);
      RenderType type = com.tacz.guns.client.render.FlashMaterials.swirl(FLASH_TEXTURE, clipped, 0);
      // Selects one of 18 strip columns; frame 4 gives u from 0.222 to 0.278.
      float u = shot.frame / 18f;
      context.add(out -> quad(out, pose, type, size, size, u, u + 1 / 18f, -1, IlluminatedLights.FULL_BRIGHT));
      if (first) {
        firstFlashSubmits++;
      } else {
        thirdFlashSubmits++;
      }
    }
    return true;
  }

  /**
   * Handles animation-driven SMOKE and FLASH profiles and returns false for any other id so the
   * caller can handle it.
   */
  public static boolean submitAnimationProfile(Identifier id, PoseStack pose, Matrix4f world, boolean first,
                                               int light, net.minecraft.client.renderer.SubmitNodeCollector collector) {
    synchronizeSession();
    if (id.equals(SMOKE)) {
      if (RenderConfig.RENDER_MUZZLE_SMOKE.get()) {
        var parameters = new MuzzleEffectParameters(null, SMOKE, null, SMOKE, 0, 0, true, 1, 1, 15, null);
        emitSmoke(parameters, first, world, light,
            first ? com.tacz.guns.client.renderer.item.GunItemRendererWrapper.muzzleWorldScale() : 1f);
      }
      return true;
    }
    if (id.equals(FLASH)) {
      if (!RenderConfig.DEBUG_DISABLE_MUZZLE_FLASH.get()) {
        RenderType type = com.tacz.guns.client.render.FlashMaterials.swirl(FLASH_TEXTURE,
            first && com.tacz.guns.client.render.scope.ScopeBodyRenderTypes.maskReadyForViewmodel(true), 0);
        // Fixed column 4 of the 18-frame strip (2/9 to 5/18) with a 0.45 half-size.
        quad(collector, copy(pose), type, 0.45f, 0.45f, 2f / 9f, 5f / 18f, -1, IlluminatedLights.FULL_BRIGHT);
      }
      return true;
    }
    return false;
  }

  /**
   * First person converts via the gun renderer's muzzle transform; third person adds the camera
   * position to a camera-relative pose.
   */
  private static Matrix4f worldPose(PoseStack pose, boolean first) {
    if (first) return com.tacz.guns.client.renderer.item.GunItemRendererWrapper
        .muzzleWorldPose(pose.last().pose());
    var camera = Minecraft.getInstance().gameRenderer.mainCamera().position();
    return new Matrix4f(pose.last().pose()).translateLocal((float) camera.x, (float) camera.y, (float) camera.z);
  }

  /**
   * Starts a world emitter at the muzzle and binds it to the shooter's animated gun through the
   * locator and offset.
   */
  private static void startDefinition(ParticleEffectDefinition definition, Shot shot, PoseStack pose,
                                      int owner, boolean smoke) {
    var mc = Minecraft.getInstance();
    boolean first = shot.firstPerson;
    var world = worldPose(pose, first);
    var runtime = WorldEmitterManager.getInstance();
    var emitter = runtime.addEmitter(mc.level, world, Vec3.ZERO, definition, "",
        mc.level.getEntity(owner), smoke ? shot.effect::bindSmoke : shot.effect::bindFlash);
    if (emitter != null) {
      // Third-person smoke has no locator; all other cases attach to the muzzle_flash locator.
      String locator = !first && smoke ? null : "muzzle_flash";
      runtime.bindAnimated(emitter, owner, shot.gun, locator, first, pose.last().pose(), world,
          -shot.offset / 16f);
      // Only third-person flashes follow the anchor; smoke and first-person effects stay where they were spawned.
      emitter.setFollowAnchor(!first && !smoke);
      if (smoke) runtimeSmokeBursts++;
      else if (first) runtimeFirstFlashes++;
      else runtimeThirdFlashes++;
    }
  }

  /**
   * True only for an exact profile match; anything else is logged once and rejected rather than
   * replaced.
   */
  private static boolean supported(Identifier actual, Identifier profile) {
    if (actual == null) return false;
    if (actual.equals(profile)) return true;
    if (WARNED.add(actual)) {
      GunMod.LOGGER.warn("Native muzzle profile {} is unsupported (expected {}); not substituting another effect",
          actual, profile);
    }
    return false;
  }

  private static void emitSmoke(MuzzleEffectParameters effect, boolean first, Matrix4f pose, int light,
                                float worldScale) {
    // Zero count or size means the defaults 15 and 1.
    float count = effect.smokeCount() == 0 ? 15 : effect.smokeCount();
    float size = effect.smokeSize() == 0 ? 1 : effect.smokeSize();
    if (size <= 0 || count <= 0 || !Float.isFinite(size) || !Float.isFinite(count)) return;
    // Emits 25% to 100% of the count, truncated and capped at 64; count 15 yields 3 to 14 puffs.
    int n = Math.min(64, (int) (count * (0.25 + Math.random() * 0.75)));
    for (int i = 0; i < n && PUFFS.size() < 512; i++) {
      var direction = new Vector3f((float) Math.random() - 0.5f, (float) Math.random() - 0.5f,
          (float) Math.random() - 0.5f);
      var config = effect.smokeDirection();
      // Angle mode samples a cone around the configured axis; otherwise the random jitter is scaled and offset.
      if (config != null) {
        // Configured directions are reused in turn when there are more puffs than directions.
        float[] d = config.directions()[i % config.directions().length];
        if (config.angleMode()) {
          Vector3f axis = new Vector3f(d[0], d[1], d[2]);
          // The reference axis must not be near-parallel to the cone axis, or the cross product
          // would collapse.
          Vector3f tangent = Math.abs(axis.y) < .99f
              ? new Vector3f(0, 1, 0).cross(axis).normalize()
              : new Vector3f(1, 0, 0).cross(axis).normalize();
          var bitangent = new Vector3f(axis).cross(tangent).normalize();
          // cos is uniform between cos(spread) and 1, which spreads directions evenly over the
          // cone cap; spread 90 gives cos in (0, 1].
          double cos = 1 - Math.random() * (1 - Math.cos(Math.toRadians(config.spread())));
          double sin = Math.sqrt(Math.max(0, 1 - cos * cos));
          double turn = Math.random() * Math.PI * 2;
          direction.set(axis).mul((float) cos)
              .fma((float) (sin * Math.cos(turn)), tangent)
              .fma((float) (sin * Math.sin(turn)), bitangent);
        } else {
          // Each jitter component in [-0.5, 0.5) becomes [-spread, spread) and is offset by the
          // configured direction.
          direction.mul(2 * config.spread()).add(d[0], d[1], d[2]);
        }
      }
      // A near-zero direction falls back to -Z so normalize does not produce NaN.
      if (direction.lengthSquared() < 1e-5f) direction.set(0, 0, -1);
      direction.normalize();
      // Puffs start 0.12 along their direction plus 0.12 on local Z, converted to world space by
      // the pose.
      var origin = pose.transformPosition(new Vector3f(direction).mul(0.12f).add(0, 0, 0.12f));
      var velocity = pose.transformDirection(direction).normalize()
          .mul(6f * effect.smokeSpeed() * worldScale);
      PUFFS.add(new Puff(new Vec3(origin.x, origin.y, origin.z), new Vec3(velocity.x, velocity.y, velocity.z),
          GunTime.nowMillis(), 0.12f + (float) Math.random() * 0.13f,
          size * worldScale * (0.8f + (float) Math.random() * 0.4f),
          (float) Math.random() * 360f, light, first));
    }
    // Counts every call that passed validation, even if the 512 cap let no puff through.
    smokeBursts++;
  }

  /**
   * Draws each live puff as a camera-facing quad, in camera-relative coordinates.
   */
  private static void submitSmoke(net.minecraft.client.renderer.SubmitNodeCollector collector, Vec3 camera) {
    if (!RenderConfig.RENDER_MUZZLE_SMOKE.get()) return;
    long now = GunTime.nowMillis();
    var rotation = Minecraft.getInstance().gameRenderer.mainCamera().rotation();
    for (var puff : PUFFS) {
      float t = (now - puff.born) / 1000f;
      float life = t / puff.lifetime;
      if (life < 0 || life >= 1) continue;
      // Eased travel that slows over time; at t = 0.2 s the puff has covered (1 - e^-0.3)/1.5 ≈
      // 0.173 of its velocity.
      double distance = (1 - Math.exp(-1.5 * t)) / 1.5;
      var pos = puff.origin.add(puff.velocity.scale(distance)).subtract(camera);
      var pose = new PoseStack();
      pose.translate(pos.x, pos.y, pos.z);
      pose.rotate(rotation);
      pose.rotate(Axis.ZP.rotationDegrees(puff.rotation));
      // Grows from 10% to 32% of the puff size over its life, and steps through 6 smoke frames.
      float size = puff.size * (0.10f + 0.22f * life);
      int frame = Math.min(5, (int) (life * 6));
      // Alpha and grey fade gently, then drop to zero after 60% of the lifetime.
      int alpha = (int) gradient(life, 128, 117, 96, 0);
      // At life 0.45, alpha is 117 + (96 - 117) × 0.5 ≈ 106 and grey is 96.
      int grey = (int) gradient(life, 140, 128, 64, 0);
      int color = (alpha << 24) | (grey << 16) | (grey << 8) | grey;
      // First-person puffs are clipped by the scope mask when it is ready; others use the plain
      // swirl material.
      RenderType type = puff.firstPerson && com.tacz.guns.client.render.scope.ScopeParticleClipping.ready(false)
          ? com.tacz.guns.client.render.scope.ScopeBodyRenderTypes.flashSwirlClipped(SMOKE_TEXTURE)
          : RenderTypes.energySwirl(SMOKE_TEXTURE, 0, 0);
      quad(collector, pose, type, size, size, frame / 6f, (frame + 1) / 6f, color, puff.light);
    }
  }

  /**
   * Piecewise-linear ramp through a, b, c, d at life 0, 0.3, 0.6 and 0.9, holding d past 0.9.
   */
  private static float gradient(float age, float a, float b, float c, float d) {
    if (age < 0.3f) return a + (b - a) * (age / 0.3f);
    if (age < 0.6f) return b + (c - b) * ((age - 0.3f) / 0.3f);
    return c + (d - c) * Math.min(1, (age - 0.6f) / 0.3f);
  }

  /**
   * Brightens the held gun's packed light for 50 ms after a first-person shot of the same gun and
   * display.
   */
  public static int flashLight(ItemStack stack, int light) {
    var mc = Minecraft.getInstance();
    // A recent legacy first-person exposure takes precedence over the native shot light.
    if (legacyExposure != null && RenderConfig.LEGACY_MUZZLE_LIGHT.get() && mc.player != null
        && mc.level == level
        && !RenderConfig.DEBUG_DISABLE_MUZZLE_FLASH.get()
        && GunTime.isWithin(legacyExposure.born, 50)) {
      var gun = IGun.getIGunOrNull(stack);
      if (gun != null && legacyExposure.gun.equals(gun.getGunId(stack))
          && legacyExposure.display.equals(gun.getGunDisplayId(stack))) {
        return withFlashLight(light, legacyExposure.light);
      }
    }
    // The native path needs a first-person shot by the local player with a first-person flash id.
    var shot = mc.player == null ? null : SHOTS.get(mc.player.getId());
    if (shot == null || !shot.firstPerson || !shot.effect.hasFlash() || shot.effect.firstFlash() == null
        || !GunTime.isWithin(shot.born, 50)
        || RenderConfig.DEBUG_DISABLE_MUZZLE_FLASH.get()) return light;
    var gun = IGun.getIGunOrNull(stack);
    if (gun == null || !shot.gun.equals(gun.getGunId(stack)) || !shot.displayId.equals(gun.getGunDisplayId(stack))) return light;
    return withFlashLight(light, shot.effect.flashLight());
  }

  // Raises the packed block light toward the desired level, at most 10 above the current value and capped at 12.
  static int withFlashLight(int packed, int desired) {
    // Only block light (bits 4 to 7) changes, and sky light is kept. Block 0 with desired 15 gives
    // 10; block 2 gives 12.
    int block = (packed >> 4) & 15;
    int raised = Math.max(block, Math.min(desired, Math.min(12, block + 10)));
    return packed & ~0b11110000 | raised << 4;
  }

  /**
   * Gives a private stack seeded with the caller's top pose, so translations and rotations here do
   * not leak back.
   */
  private static PoseStack copy(PoseStack original) {
    var p = new PoseStack();
    p.last().pose().set(original.last().pose());
    p.last().normal().set(original.last().normal());
    return p;
  }

  /**
   * Centred quad with half-extents w and h, v running from 1 at the bottom to 0 at the top, facing
   * +Z.
   */
  private static void quad(net.minecraft.client.renderer.SubmitNodeCollector out, PoseStack pose, RenderType type,
                           float w, float h, float u0, float u1, int color, int light) {
    out.submitCustomGeometry(pose, type, (p, v) -> {
      vertex(p, v, -w, -h, u0, 1, color, light);
      vertex(p, v, w, -h, u1, 1, color, light);
      vertex(p, v, w, h, u1, 0, color, light);
      vertex(p, v, -w, h, u0, 0, color, light);
    });
  }

  /**
   * Overlay 0 and a +Z normal are passed through the pose so lighting follows the quad's
   * orientation.
   */
  private static void vertex(PoseStack.Pose p, com.mojang.blaze3d.vertex.VertexConsumer v, float x, float y,
                             float u, float uvY, int color, int light) {
    v.addVertex(p.pose(), x, y, 0).setColor(color).setUv(u, uvY).setOverlay(0).setLight(light)
        .setNormal(p, 0, 0, 1);
  }
}
