package com.tacz.guns.util;

import com.tacz.guns.config.common.AmmoConfig;
import com.tacz.guns.util.block.ProjectileExplosion;

import java.util.Optional;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundExplodePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.phys.Vec3;

public class ExplodeUtil {
    /**
     * Does nothing for NaN, infinite, zero or negative radius, and nothing unless the exploder's
     * level is a ServerLevel.
     */
    public static void createExplosion(Entity owner, Entity exploder, float damage, float radius, boolean knockback, boolean breakBlock, Vec3 hitVec) {
        if (Float.isFinite(radius) && !(radius <= 0)) {
            if (exploder.level() instanceof ServerLevel serverLevel) {
                // 选择爆炸类型
                Explosion.BlockInteraction interaction;
                if (breakBlock) {
                    interaction = Explosion.BlockInteraction.DESTROY;
                } else {
                    interaction = Explosion.BlockInteraction.KEEP;
                }
                ProjectileExplosion explosion = new ProjectileExplosion(serverLevel, owner, exploder, hitVec.x, hitVec.y, hitVec.z, damage, radius, knockback, interaction);
                // Called before finalizeExplosion and before the packets are built, all of which read
                // from this same explosion object.
                explosion.explode();
                // 手动触发粒子和音效
                explosion.finalizeExplosion(true);
                // 不破坏方块时清空待破坏方块列表
                if (interaction == Explosion.BlockInteraction.KEEP) {
                    explosion.clearToBlow();
                }
                // 剔除超出配置的爆炸可见距离的玩家
                serverLevel.players().stream()
                        .filter((player) -> Mth.sqrt((float) player.distanceToSqr(hitVec)) < AmmoConfig.EXPLOSIVE_AMMO_VISIBLE_DISTANCE.get())
                        // 给每个在范围内的玩家单独发包
                        .forEach((player) -> {
                            // Built separately for each player because getHitPlayers() is looked up
                            // by that player, so each packet carries only that player's own entry.
                            ClientboundExplodePacket packet = new ClientboundExplodePacket(hitVec, radius, explosion.getToBlow().size(),
                                    Optional.ofNullable(explosion.getHitPlayers().get(player)), ParticleTypes.EXPLOSION);
                            player.connection.send(packet);
                        });
            }
        }
    }
}
