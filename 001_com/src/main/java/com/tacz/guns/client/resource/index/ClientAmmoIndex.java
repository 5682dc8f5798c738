package com.tacz.guns.client.resource.index;

import com.google.gson.annotations.SerializedName;
import com.tacz.guns.client.resource.pojo.display.ammo.HitSurfaceParticle;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The client's view of one ammo, read from the display file its pack entry names
 * (assets/<ns>/display/ammo): what its hits on a block spawn.
 */
public class ClientAmmoIndex {
    @SerializedName("hit_block_particle_count")
    @Nullable
    private Integer hitBlockParticleCount;
    @SerializedName("hit_surface_particles")
    @Nullable
    private List<HitSurfaceParticle> hitSurfaceParticles;

    /** How many of the struck block's particles a hit spawns; null for the default. */
    @Nullable
    public Integer getHitBlockParticleCount() {
        return hitBlockParticleCount;
    }

    @Nullable
    public List<HitSurfaceParticle> getHitSurfaceParticles() {
        return hitSurfaceParticles;
    }
}
