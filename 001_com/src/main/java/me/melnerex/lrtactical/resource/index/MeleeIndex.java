package me.melnerex.lrtactical.resource.index;

import com.google.gson.annotations.SerializedName;

/** A melee weapon of a pack (index/melee/<name>.json): the damage of a hit, its reach and the ticks until the next. */
public class MeleeIndex {
    @SerializedName("damage")
    private float damage = 4.0F;
    @SerializedName("reach")
    private double reach = 3.0;
    @SerializedName("cooldown")
    private int cooldown = 10;

    public float getDamage() {
        return damage;
    }

    public double getReach() {
        return reach;
    }

    public int getCooldown() {
        return cooldown;
    }
}
