// Stand-in for Minecraft's ArmorStand: a living entity that is only a stand.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    public static final EntityType<ArmorStand> TYPE = new EntityType<>("armor_stand");

    public ArmorStand(Level level, double x, double y, double z) {
        super(TYPE, level);
        setPos(x, y, z);
    }
}
