/*
 * Simulates a fired round on the server side only. Each tick it traces the segment from its
 * position to its position plus its motion, first against blocks and then against living entities
 * on the part of the segment before any block hit. Entities are hurt nearest first, each once per
 * round, and every hit spends one pierce. When pierce runs out, the round explodes there if its
 * explosion data says so and is removed. A block hit fires the hit-block event, broadcasts a
 * message, explodes and removes the round. Otherwise the round moves to the segment's end, and its
 * motion is slowed by friction and pulled down by gravity.
 */
package com.tacz.guns.entity;

import cn.syvenia.tacz.api.LogicalSide;

import com.tacz.guns.GunMod;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.event.common.EntityKillByGunEvent;
import com.tacz.guns.api.event.server.AmmoHitBlockEvent;
import com.tacz.guns.config.common.AmmoConfig;
import com.tacz.guns.config.util.HeadShotAABBConfigRead;
import com.tacz.guns.network.message.ServerMessageBulletHitBlock;
import com.tacz.guns.network.message.event.ServerMessageGunHurt;
import com.tacz.guns.resource.pojo.data.gun.BulletData;
import com.tacz.guns.util.ExplodeUtil;
import com.tacz.guns.util.block.BlockRayTrace;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A fired round: it flies along its motion each tick, slowed by friction and pulled by gravity,
 * hurts the living entities it passes (as many as it pierces) and stops at the first block that
 * bullets don't pass through.
 */
public class EntityKineticBullet extends Entity {
    /**
     * Serves as the entity type's id and as the starting value of the three ids below until the
     * firing constructor sets them.
     */
    private static final Identifier ID = Identifier.fromNamespaceAndPath(GunMod.MOD_ID, "bullet");
    /**
     * Registered when the class loads. The 0.0625 cube matches the sizes returned by getBbWidth
     * and getBbHeight.
     */
    public static final EntityType<EntityKineticBullet> TYPE = Registry.register(BuiltInRegistries.ENTITY_TYPE, ID,
            EntityType.Builder.<EntityKineticBullet>of(EntityKineticBullet::new, MobCategory.MISC).sized(0.0625F, 0.0625F)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, ID)));

    @Nullable
    private LivingEntity owner;
    /**
     * Sent as a string in the hit-block message, together with the gun and display ids.
     */
    private Identifier ammoId = ID;
    private Identifier gunId = ID;
    private Identifier gunDisplayId = ID;
    private float damage;
    /** The share of the damage that the target's armor lets through whole, 0 to 1. */
    private float armorIgnore;
    private float headShotMultiplier = 1.0F;
    /**
     * Entities the round may still hit. Each hit lowers it by one, and the round ends at 0.
     */
    private int pierce = 1;
    /**
     * Subtracted from the vertical motion after each tick's move. Friction scales the motion by 1
     * - friction, so 0.1 keeps 90% of it.
     */
    private float gravity;
    private float friction;
    /**
     * The round is discarded once tickCount exceeds this value.
     */
    private int lifeTicks = 200;
    @Nullable
    private BulletData.ExplosionData explosion;
    /**
     * Entities this round has already hurt. They are left out of later traces, so a target met
     * again on the next tick's segment is not hit twice.
     */
    private final Set<Entity> hitEntities = new HashSet<>();

    /**
     * Used by the entity type's factory. All fields keep their defaults and the owner stays null.
     */
    public EntityKineticBullet(EntityType<EntityKineticBullet> type, Level level) {
        super(type, level);
    }

    /** A round fired by the shooter along its pitch and yaw, from its eyes. */
    public EntityKineticBullet(Level level, LivingEntity owner, Identifier ammoId, Identifier gunId, Identifier gunDisplayId,
                               BulletData data, float pitch, float yaw) {
        this(TYPE, level);
        this.owner = owner;
        this.ammoId = ammoId;
        this.gunId = gunId;
        this.gunDisplayId = gunDisplayId;
        this.damage = data.getDamage();
        this.armorIgnore = data.getArmorIgnore();
        this.headShotMultiplier = data.getHeadShotMultiplier();
        // The floor of 1 makes a zero or negative pierce still hit one entity.
        this.pierce = Math.max(1, data.getPierce());
        this.gravity = data.getGravity();
        this.friction = data.getFriction();
        // Converts seconds to ticks at 20 per second, rounded, with a floor of 1. For example, 3.2
        // s gives 64 ticks, and 0.01 s rounds to 0 and becomes 1.
        this.lifeTicks = Math.max(1, Math.round(data.getLifeSecond() * 20));
        this.explosion = data.getExplosionData();
        Vec3 eye = owner.getEyePosition();
        setPos(eye.x, eye.y, eye.z);
        // The previous position is set to the eye as well, so the first tick's movement is
        // measured from the shooter's eye.
        xOld = eye.x;
        yOld = eye.y;
        zOld = eye.z;
        setXRot(pitch);
        setYRot(yaw);
        // Pitch and yaw must be set before this line, because getViewVector reads them. Motion is
        // added once per tick, so a speed of 5 with a modifier of 2 moves the round 10 blocks per
        // tick.
        double speed = data.getSpeed() * AmmoConfig.GLOBAL_BULLET_SPEED_MODIFIER.get();
        setDeltaMovement(getViewVector(1.0F).scale(speed));
    }

    @Nullable
    public Entity getOwner() {
        return owner;
    }

    /**
     * The round has no synched data and saves nothing, so a bullet loaded from a save keeps the
     * default fields and has no owner.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }

    /**
     * Always false: the round cannot be damaged.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Override
    public float getBbWidth() {
        return 0.0625F;
    }

    @Override
    public float getBbHeight() {
        return 0.0625F;
    }

    @Override
    public void tick() {
        // The base tick runs on both sides; everything after it runs on the server only.
        super.tick();
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        if (tickCount > lifeTicks) {
            discard();
            return;
        }
        Vec3 start = position();
        Vec3 motion = getDeltaMovement();
        Vec3 end = start.add(motion);
        // Uses collision shapes and ignores fluids.
        BlockHitResult blockHit = BlockRayTrace.rayTraceBlocks(level,
                new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        boolean blocked = blockHit.getType() != HitResult.Type.MISS;
        // Entities are only searched up to the block hit point, so a round never hurts anything
        // behind the block that stops it.
        Vec3 stop = blocked ? blockHit.getLocation() : end;
        for (EntityHit hit : entitiesAlong(level, start, stop)) {
            // The round moves to each hit point before that hit is handled, so the events see it
            // there.
            setPos(hit.location.x, hit.location.y, hit.location.z);
            onHitEntity(level, hit.entity, start, stop);
            // With pierce 2, the first hit leaves 1 and the second leaves 0. The round then
            // explodes at the second target and ends, and any entity further along the segment is
            // not hit.
            if (--pierce <= 0) {
                explode(hit.location);
                discard();
                return;
            }
        }
        // A block reached after the entity hits still ends the round.
        if (blocked) {
            setPos(stop.x, stop.y, stop.z);
            onHitBlock(level, blockHit);
            return;
        }
        setPos(end.x, end.y, end.z);
        // Only reached when nothing stopped the round. Motion (0, 0, 10) with friction 0.1 and
        // gravity 0.05 becomes (0, -0.05, 9).
        setDeltaMovement(motion.scale(1.0 - friction).add(0, -gravity, 0));
    }

    /**
     * The search box around the segment is grown by 1 block, so entities whose boxes reach the
     * path but lie mostly outside it are still found. The owner, dead or non-living entities and
     * those already hit are left out. Only entities whose box the segment actually crosses are
     * kept, with the entry point, sorted nearest to start first.
     */
    private List<EntityHit> entitiesAlong(ServerLevel level, Vec3 start, Vec3 stop) {
        List<EntityHit> hits = new ArrayList<>();
        AABB path = new AABB(Math.min(start.x, stop.x), Math.min(start.y, stop.y), Math.min(start.z, stop.z),
                Math.max(start.x, stop.x), Math.max(start.y, stop.y), Math.max(start.z, stop.z)).inflate(1.0);
        for (Entity entity : level.getEntities(this, path, e -> e instanceof LivingEntity && e != owner && e.isAlive() && !hitEntities.contains(e))) {
            entity.getBoundingBox().clip(start, stop).ifPresent(location -> hits.add(new EntityHit(entity, location)));
        }
        hits.sort(Comparator.comparingDouble(hit -> hit.location.distanceToSqr(start)));
        return hits;
    }

    /** The bullet's path from start to stop went through the entity: a headshot when it went through its head box. */
    private void onHitEntity(ServerLevel level, Entity entity, Vec3 start, Vec3 stop) {
        // The entity is recorded before damage, so a hit that deals nothing still counts and isn't
        // retried.
        hitEntities.add(entity);
        boolean headShot = headBox(entity).clip(start, stop).isPresent();
        // Listeners of the Pre event may change the base amount and the headshot multiplier. With
        // damage 10 and a multiplier of 2, a headshot deals 20.
        var pre = new EntityHurtByGunEvent.Pre(this, entity, owner, gunId, damage, headShot, headShotMultiplier, LogicalSide.SERVER);
        EntityHurtByGunEvent.PRE.invoker().onHurt(pre);
        float amount = pre.getBaseAmount() * (headShot ? pre.getHeadshotMultiplier() : 1.0F);
        // The Post event, the kill event and the client message all run only when some damage
        // landed.
        if (entity instanceof LivingEntity living && hurt(level, living, amount)) {
            EntityHurtByGunEvent.POST.invoker().onHurt(new EntityHurtByGunEvent.Post(this, entity, owner, gunId, amount, headShot, LogicalSide.SERVER));
            // A kill is judged by health after the hurt, not by the hurt call's result.
            boolean killed = living.getHealth() <= 0;
            if (killed) {
                EntityKillByGunEvent.CALLBACK.invoker().onKill(new EntityKillByGunEvent(this, living, owner, gunId, headShot, LogicalSide.SERVER));
            }
            ServerMessageGunHurt.notifyClients(this, entity, owner, gunId, amount, headShot, killed);
        }
    }

    /** The armor-ignoring share of the damage hurts through a source that armor lets through, the rest through the round's own. */
    private boolean hurt(ServerLevel level, LivingEntity living, float amount) {
        // The value is clamped into 0 to 1. With an amount of 10 and armorIgnore 0.3, the
        // projectile source deals 7 and the magic source deals 3. At 0 only the first call runs,
        // and at 1 only the second.
        float ignored = Mth.clamp(armorIgnore, 0.0F, 1.0F);
        boolean hurt = ignored < 1.0F && living.hurtServer(level, level.damageSources().mobProjectile(this, owner), amount * (1.0F - ignored));
        if (ignored > 0.0F) {
            // The second hit of the same round isn't held back by the first one's invulnerability.
            living.setInvulnerableTime(0);
            hurt |= living.hurtServer(level, level.damageSources().indirectMagic(this, owner), amount * ignored);
        }
        // True when either of the two hurt calls landed.
        return hurt;
    }

    /**
     * The entity's head box: the one configured for its type, else a square of its width, 0.5 high
     * and centred on its eyes (the box RenderHeadShotAABB draws).
     */
    private static AABB headBox(Entity entity) {
        // The configured box is looked up by the entity type's registry id. Both kinds of box are
        // relative to the entity's feet. For a width of 0.6 and an eye height of 1.62, the default
        // spans ±0.3 in x and z and 1.37 to 1.87 in y, before growing by 0.01.
        AABB box = HeadShotAABBConfigRead.getAABB(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()));
        if (box == null) {
            double halfWidth = entity.getBbWidth() / 2.0;
            box = new AABB(-halfWidth, entity.getEyeHeight() - 0.25, -halfWidth, halfWidth, entity.getEyeHeight() + 0.25, halfWidth)
                    .inflate(0.01);
        }
        // Moves the relative box to where the entity stands.
        return box.move(entity.getX(), entity.getY(), entity.getZ());
    }

    private void onHitBlock(ServerLevel level, BlockHitResult hit) {
        // Runs the event, then broadcasts the message, then explodes, and only then removes the
        // round, so the event and message still see a live entity.
        AmmoHitBlockEvent.EVENT.invoker().onAmmoHitBlock(new AmmoHitBlockEvent(level, hit, level.getBlockState(hit.getBlockPos()), this));
        new ServerMessageBulletHitBlock(hit.getLocation(), hit.getDirection(), hit.getBlockPos(), ammoId.toString(),
                gunId.toString(), gunDisplayId.toString()).broadcast(level, owner);
        explode(hit.getLocation());
        discard();
    }

    private void explode(Vec3 location) {
        // An explosion needs both explosion data and its explode flag.
        if (explosion != null && explosion.isExplode()) {
            ExplodeUtil.createExplosion(owner, this, explosion.getDamage(), explosion.getRadius(), explosion.isKnockback(),
                    explosion.isDestroyBlock(), location);
        }
    }

    /**
     * An entity the round crossed and the point where the segment entered its box.
     */
    private record EntityHit(Entity entity, Vec3 location) {
    }
}
