// Stand-in for Minecraft's Zombie: a hostile living entity.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Zombie extends LivingEntity {
    public static final EntityType<Zombie> TYPE = new EntityType<>("zombie");

    public Zombie(Level level) {
        super(TYPE, level);
    }
}
