// Stand-in for Minecraft's DamageSources: the damage sources of a level, by kind.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Sources here get one entity; Minecraft's keeps direct and causing entities apart.
 */
public class DamageSources {
    public DamageSource playerAttack(Player player) {
        return new DamageSource("player", player);
    }

    public DamageSource mobProjectile(Entity projectile, LivingEntity shooter) {
        return new DamageSource("mob_projectile", shooter != null ? shooter : projectile);
    }

    public DamageSource indirectMagic(Entity source, Entity attacker) {
        return new DamageSource("indirect_magic", attacker != null ? attacker : source);
    }

    public DamageSource explosion(Entity source, Entity attacker) {
        return new DamageSource("explosion", attacker != null ? attacker : source);
    }
}
