/*
 * Particle options for a bullet hole: the face and block position that were hit, the ammo and gun
 * display ids as strings, and an incendiary flag. Two codecs carry the same five values, a map
 * codec for the named form and a stream codec for the network. Both rebuild the object through the
 * public constructor, passing an empty gun id.
 */
package com.tacz.guns.particles;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.tacz.guns.init.ModParticles;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * A bullet hole on a block face, with the ammo, gun and gun display that made it (as ids). The gun's
 * id is not kept, so the codecs leave it out.
 */
public class BulletHoleOption implements ParticleOptions {
    /**
     * The named fields are direction, pos, ammo_id, gun_display_id and incendiary; the decoder
     * lambda slots "" into the gun id position, so its argument order must follow the
     * constructor's and not the field list.
     */
    public static final MapCodec<BulletHoleOption> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Direction.CODEC.fieldOf("direction").forGetter(BulletHoleOption::getDirection),
            BlockPos.CODEC.fieldOf("pos").forGetter(BulletHoleOption::getPos),
            Codec.STRING.fieldOf("ammo_id").forGetter(BulletHoleOption::getAmmoId),
            Codec.STRING.fieldOf("gun_display_id").forGetter(BulletHoleOption::getGunDisplayId),
            Codec.BOOL.fieldOf("incendiary").forGetter(BulletHoleOption::isIncendiary)
    ).apply(instance, (direction, pos, ammoId, gunDisplayId, incendiary) -> new BulletHoleOption(direction, pos, ammoId, "", gunDisplayId, incendiary)));
    /**
     * Writes in the same order the reader consumes: direction, position, ammo id, gun display id,
     * flag.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BulletHoleOption> STREAM_CODEC = StreamCodec.ofMember(
            (option, buf) -> {
                // The direction travels as its enum ordinal and is read back with
                // readEnum(Direction.class).
                buf.writeEnum(option.direction);
                buf.writeBlockPos(option.pos);
                buf.writeUtf(option.ammoId);
                buf.writeUtf(option.gunDisplayId);
                buf.writeBoolean(option.incendiary);
            },
            buf -> new BulletHoleOption(buf.readEnum(Direction.class), buf.readBlockPos(), buf.readUtf(), "", buf.readUtf(), buf.readBoolean()));
    private final Direction direction;
    private final BlockPos pos;
    private final String ammoId;
    private final String gunDisplayId;
    private final boolean incendiary;

    /**
     * The gunId argument is accepted, but no field holds it, so the getters expose only the other
     * five values.
     */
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
        // Ties these options to the bullet hole particle type held in ModParticles.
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
