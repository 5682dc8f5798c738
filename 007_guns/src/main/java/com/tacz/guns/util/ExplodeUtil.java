/*
 * Runs a server-side explosion at a projectile hit and sends explode packets to nearby players.
 * The hit position is first mapped to world coordinates, then a ProjectileExplosion is built with
 * DESTROY or KEEP block handling. If the explosion-start event is cancelled, nothing else happens.
 * Otherwise the explosion runs, and each player within the configured visible distance gets a
 * packet listing the affected blocks that fit its offset range.
 */
package com.tacz.guns.util;

import com.tacz.guns.compat.sable.SableCompat;
import com.tacz.guns.config.common.AmmoConfig;
import com.tacz.guns.util.block.ProjectileExplosion;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundExplodePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

public class ExplodeUtil {
    public static void createExplosion(Entity owner, Entity exploder, float damage, float radius, boolean knockback, boolean destroy, Vec3 hitPos) {
        // NaN, infinite, zero or negative radii produce no explosion.
        if (!Float.isFinite(radius) || radius <= 0.0F) {
            return;
        }
        if (exploder.level() instanceof ServerLevel level) {
            Vec3 worldHitPos = SableCompat.toWorldPosition(level, hitPos);
            Explosion.BlockInteraction mode;
            if (destroy) {
                mode = Explosion.BlockInteraction.DESTROY;
            } else {
                mode = Explosion.BlockInteraction.KEEP;
            }
            ProjectileExplosion explosion = new ProjectileExplosion(level, owner, exploder, null, null, worldHitPos.x(), worldHitPos.y(), worldHitPos.z(), damage, radius, knockback, mode);
            if (EventHooks.onExplosionStart(level, explosion)) {
                return;
            }
            explosion.explode();
            explosion.finalizeExplosion(true);
            // With KEEP, the affected-block list is emptied after finalizing, so the packet
            // carries no blocks.
            if (mode == Explosion.BlockInteraction.KEEP) {
                explosion.clearToBlow();
            }
            List<BlockPos> packetBlocks = getPacketBlocks(explosion.getToBlow(), worldHitPos);
            level.players().stream().filter((serverPlayer) -> {
                // Compares the real distance, the square root of the squared distance, against the
                // configured limit.
                return Mth.sqrt((float) serverPlayer.distanceToSqr(worldHitPos)) < (float) AmmoConfig.EXPLOSIVE_AMMO_VISIBLE_DISTANCE.get();
            }).forEach((serverPlayer) -> {
                // Players missing from the hit-player map get null here.
                ClientboundExplodePacket explodePacket = new ClientboundExplodePacket(worldHitPos.x(), worldHitPos.y(), worldHitPos.z(), radius, packetBlocks, explosion.getHitPlayers().get(serverPlayer), mode, explosion.getSmallExplosionParticles(), explosion.getLargeExplosionParticles(), explosion.getExplosionSound());
                serverPlayer.connection.send(explodePacket);
            });
        }
    }

    // Keeps only blocks whose offset from the origin fits in the packet's signed byte encoding
    static List<BlockPos> getPacketBlocks(List<BlockPos> blocks, Vec3 position) {
        BlockPos origin = BlockPos.containing(position);
        return blocks.stream().filter(pos -> {
            // Differences are computed in long to avoid int overflow. For example, origin x 10 and
            // block x 140 give dx 130, so that block is left out.
            long dx = (long) pos.getX() - origin.getX();
            long dy = (long) pos.getY() - origin.getY();
            long dz = (long) pos.getZ() - origin.getZ();
            return dx >= -128 && dx <= 127 && dy >= -128 && dy <= 127 && dz >= -128 && dz <= 127;
        }).toList();
    }
}
