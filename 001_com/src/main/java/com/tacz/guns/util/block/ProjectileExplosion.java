/*
 * Two calls make the blast. explode() fills toBlow and at once hurts and pushes the entities in
 * range. finalizeExplosion() then sends the flash and breaks whatever toBlow still holds. Between
 * the two calls, getToBlow() and clearToBlow() let a caller trim or empty the live list, and
 * getHitPlayers() reports the push each player got.
 */
package com.tacz.guns.util.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The blast of an explosive round: explode() works out the breakable blocks within the radius and
 * hurts (and pushes) the living entities in it, falling off with distance; finalizeExplosion breaks
 * the blocks unless the interaction keeps them.
 */
public class ProjectileExplosion {
    private final ServerLevel level;
    @Nullable
    private final Entity owner;
    private final Entity exploder;
    private final Vec3 center;
    private final float damage;
    private final float radius;
    private final boolean knockback;
    private final Explosion.BlockInteraction interaction;
    /**
     * Filled by explode() and read by finalizeExplosion(); getToBlow() hands out this same list,
     * not a copy.
     */
    private final List<BlockPos> toBlow = new ArrayList<>();
    /**
     * Maps each player that explode() pushed to the velocity it added; a player hit with knockback
     * off is not recorded.
     */
    private final Map<Player, Vec3> hitPlayers = new HashMap<>();

    public ProjectileExplosion(ServerLevel level, @Nullable Entity owner, Entity exploder, double x, double y, double z,
                               float damage, float radius, boolean knockback, Explosion.BlockInteraction interaction) {
        this.level = level;
        this.owner = owner;
        this.exploder = exploder;
        this.center = new Vec3(x, y, z);
        this.damage = damage;
        this.radius = radius;
        this.knockback = knockback;
        this.interaction = interaction;
    }

    public void explode() {
        // The search is a cube of side 2*reach+1 around the block that holds the centre, cut to a
        // sphere by the distance test below; a radius of 2.5 gives reach 3 and 343 positions to
        // check.
        int reach = (int) Math.ceil(radius);
        BlockPos origin = BlockPos.containing(center);
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dy = -reach; dy <= reach; dy++) {
                for (int dz = -reach; dz <= reach; dz++) {
                    BlockPos pos = origin.offset(dx, dy, dz);
                    BlockState state = level.getBlockState(pos);
                    // A negative destroy speed marks unbreakable blocks, and air has nothing to
                    // break; the distance is measured from each block's centre.
                    if (!state.isAir() && state.getDestroySpeed(level, pos) >= 0 && Vec3.atCenterOf(pos).distanceTo(center) <= radius) {
                        toBlow.add(pos);
                    }
                }
            }
        }
        AABB box = new AABB(center, center).inflate(radius);
        for (Entity entity : level.getEntities(exploder, box, e -> e instanceof LivingEntity && e.isAlive())) {
            Vec3 offset = entity.position().subtract(center);
            double distance = offset.length();
            // The box is a cube, so entities in its corners are farther than the radius and are
            // skipped, as is one exactly at the edge, whose strength would be 0.
            if (distance >= radius) {
                continue;
            }
            // Damage falls off linearly: with radius 4, an entity 1 block away has strength 0.75
            // and takes 75% of damage.
            double strength = 1.0 - distance / radius;
            entity.hurtServer(level, level.damageSources().explosion(exploder, owner), (float) (damage * strength));
            // Dividing the offset by a near-zero distance gives no usable direction, so an entity
            // at the centre is hurt but not pushed.
            if (knockback && distance > 1.0E-6) {
                // offset/distance is a unit vector, so the push's length equals the strength,
                // which is 0.75 in the example above.
                Vec3 push = offset.scale(strength / distance);
                entity.setDeltaMovement(entity.getDeltaMovement().add(push));
                if (entity instanceof Player player) {
                    hitPlayers.put(player, push);
                }
            }
        }
    }

    public void finalizeExplosion(boolean spawnParticles) {
        if (spawnParticles) {
            level.sendParticles(ParticleTypes.EXPLOSION, center.x, center.y, center.z, 1, 0, 0, 0, 0);
        }
        // KEEP leaves every block standing; DESTROY breaks them with drops, and any other
        // interaction breaks them without drops.
        if (interaction != Explosion.BlockInteraction.KEEP) {
            for (BlockPos pos : toBlow) {
                level.destroyBlock(pos, interaction == Explosion.BlockInteraction.DESTROY, exploder);
            }
        }
    }

    public void clearToBlow() {
        toBlow.clear();
    }

    public List<BlockPos> getToBlow() {
        return toBlow;
    }

    public Map<Player, Vec3> getHitPlayers() {
        return hitPlayers;
    }
}
