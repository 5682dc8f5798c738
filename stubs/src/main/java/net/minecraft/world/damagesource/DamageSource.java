// Stand-in for Minecraft's DamageSource: what hurt an entity, by its kind of damage.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String type;

    public DamageSource(String type, Entity entity) {
        this.type = type;
    }

    /** Whether armor lets this damage through whole, as the game's bypasses_armor damage type tag says. */
    public boolean bypassesArmor() {
        return type.equals("indirect_magic");
    }
}
