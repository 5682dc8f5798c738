package com.tacz.guns.client.particle;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.client.resource.ClientIndexManager;
import com.tacz.guns.particles.BulletHoleOption;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

/**
 * A bullet hole on a block face: it stays still for {@link #LIFETIME} ticks, fading out over the last
 * second, and goes at once when its block does. An incendiary round's hole is scorched dark. The hit
 * also throws up the block's particles and those its gun display or ammo display names.
 */
public class BulletHoleParticle extends SingleQuadParticle {
    static final int LIFETIME = 400;
    private static final int FADE_TICKS = 20;
    private final BlockPos pos;

    public BulletHoleParticle(ClientLevel level, double x, double y, double z, BulletHoleOption option, TextureAtlasSprite sprite) {
        super(level, x, y, z, 0, 0, 0, sprite);
        this.pos = option.getPos();
        setLifetime(LIFETIME);
        if (option.isIncendiary()) {
            setColor(0.2F, 0.15F, 0.1F);
        }
        Identifier ammo = Identifier.tryParse(option.getAmmoId());
        Identifier display = Identifier.tryParse(option.getGunDisplayId());
        HitSurfaceParticleSpawner.spawn(level, new Vec3(x, y, z), option.getDirection(), level.getBlockState(pos),
                ammo == null ? null : TimelessAPI.getClientAmmoIndex(ammo).orElse(null),
                display == null ? null : ClientIndexManager.getGunDisplay(display), option.isIncendiary());
    }

    @Override
    protected Layer getLayer() {
        return Layer.TRANSLUCENT;
    }

    @Override
    public void tick() {
        super.tick();
        if (level.getBlockState(pos).isAir()) {
            remove();
        }
        setAlpha(Math.min(1.0F, (getLifetime() - age) / (float) FADE_TICKS));
    }
}
