package com.tacz.guns.util;

import com.tacz.guns.config.common.AmmoConfig;
import com.tacz.guns.util.block.ProjectileExplosion;

import net.minecraft.class_1297;
import net.minecraft.class_1927;
import net.minecraft.class_243;
import net.minecraft.class_2664;
import net.minecraft.class_3218;
import net.minecraft.class_3532;

public class ExplodeUtil {
    /**
     * Does nothing for NaN, infinite, zero or negative radius, and nothing unless the exploder's
     * level is a class_3218.
     */
    public static void createExplosion(class_1297 owner, class_1297 exploder, float damage, float radius, boolean knockback, boolean breakBlock, class_243 hitVec) {
        if (Float.isFinite(radius) && !(radius <= 0)) {
            if (exploder.method_37908() instanceof class_3218 serverLevel) {
                // 选择爆炸类型
                class_1927.class_4179 interaction;
                if (breakBlock) {
                    interaction = class_1927.class_4179.field_18687;
                } else {
                    interaction = class_1927.class_4179.field_40878;
                }
                ProjectileExplosion explosion = new ProjectileExplosion(serverLevel, owner, exploder, null, null, hitVec.method_10216(), hitVec.method_10214(), hitVec.method_10215(), damage, radius, knockback, interaction);
                // Called before method_8350 and before the packets are built, all of which read
                // from this same explosion object.
                explosion.method_8348();
                // 手动触发粒子和音效
                explosion.method_8350(true);
                // 不破坏方块时清空待破坏方块列表
                if (interaction == class_1927.class_4179.field_40878) {
                    explosion.method_8352();
                }
                // 剔除超出配置的爆炸可见距离的玩家
                serverLevel.method_18456().stream()
                        .filter((player) -> class_3532.method_15355((float) player.method_5707(hitVec)) < AmmoConfig.EXPLOSIVE_AMMO_VISIBLE_DISTANCE.get())
                        // 给每个在范围内的玩家单独发包
                        .forEach((player) -> {
                            // Built separately for each player because method_8351() is looked up
                            // by that player, so each packet carries only that player's own entry.
                            class_2664 packet = new class_2664(hitVec.method_10216(), hitVec.method_10214(), hitVec.method_10215(),
                                    radius, explosion.method_8346(), explosion.method_8351().get(player), interaction,
                                    explosion.method_55112(), explosion.method_55113(), explosion.method_55114());
                            player.field_13987.method_14364(packet);
                        });
            }
        }
    }
}
