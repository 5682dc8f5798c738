package me.melnerex.lrtactical.resource.index;

import com.google.gson.annotations.SerializedName;

/** A throwable of a pack (index/throwables/<name>.json): its fuse, the radius it reaches and how long it stuns. */
public class ThrowableIndex {
    @SerializedName("fuse")
    private int fuse = 40;
    @SerializedName("radius")
    private double radius = 6.0;
    @SerializedName("stun_ticks")
    private int stunTicks = 100;

    public int getFuse() {
        return fuse;
    }

    public double getRadius() {
        return radius;
    }

    public int getStunTicks() {
        return stunTicks;
    }
}
