package com.tacz.guns.particles;

import com.tacz.guns.init.ModParticles;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

/**
 * A bullet hole on a block face, with the ammo, gun and gun display that made it (as ids).
 */
public class BulletHoleOption implements ParticleOptions {
    private final Direction direction;
    private final BlockPos pos;
    private final String ammoId;
    private final String gunDisplayId;
    private final boolean incendiary;

    public BulletHoleOption(Direction direction, BlockPos pos, String ammoId, String gunId, String gunDisplayId,
                            boolean incendiary) {
        this.direction = direction;
        this.pos = pos;
        this.ammoId = ammoId;
        this.gunDisplayId = gunDisplayId;
        this.incendiary = incendiary;
    }

    @Override
    public ParticleType<BulletHoleOption> getType() {
        return ModParticles.BULLET_HOLE;
    }

    public Direction getDirection() {
        return direction;
    }

    public BlockPos getPos() {
        return pos;
    }

    public String getAmmoId() {
        return ammoId;
    }

    public String getGunDisplayId() {
        return gunDisplayId;
    }

    public boolean isIncendiary() {
        return incendiary;
    }
}
