/*
 * Each tick moves the grenade by hand, one step of its velocity at a time, and counts its fuse
 * down on both sides. Only the server detonates. Fuse, radius and stun length come from a
 * ThrowableIndex. Detonation stuns and messages each player in range, then removes the entity.
 */
package me.melnerex.lrtactical.entity;

import me.melnerex.lrtactical.init.ModEffects;
import me.melnerex.lrtactical.init.ModEntities;
import me.melnerex.lrtactical.init.ModItems;
import me.melnerex.lrtactical.network.message.ServerMessageDeafen;
import me.melnerex.lrtactical.resource.index.ThrowableIndex;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * A thrown stun grenade: it flies, falls and lands, and when its fuse runs out it flashes (12 flash
 * particles, which the client's surface lights look for) and stuns and deafens the players in its
 * radius, the nearer the longer.
 */
public class StunGrenadeEntity extends Entity implements ItemSupplier {
    private static final double GRAVITY = 0.05;
    /**
     * Both fields start from a default entry, which the registry factory constructor keeps and the
     * throwing constructor replaces. The save hooks store neither field, so a grenade loaded from
     * a save has the default entry and a full fuse.
     */
    private ThrowableIndex throwable = new ThrowableIndex();
    private int fuse = throwable.getFuse();

    public StunGrenadeEntity(EntityType<? extends StunGrenadeEntity> type, Level level) {
        super(type, level);
    }

    /** A grenade thrown by the entity from its eyes along its view, with the pack entry's fuse and reach. */
    public StunGrenadeEntity(Level level, Entity thrower, ThrowableIndex throwable) {
        this(ModEntities.STUN_GRENADE, level);
        this.throwable = throwable;
        this.fuse = throwable.getFuse();
        Vec3 eye = thrower.getEyePosition();
        setPos(eye.x, eye.y, eye.z);
        // The view vector has length 1, so the grenade starts at one block per tick.
        setDeltaMovement(thrower.getViewVector(1.0F));
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 next = position().add(getDeltaMovement());
        // The step is taken only if its end block is air; gravity then comes off y and drag scales
        // all three axes, so a velocity of (0,0,1) becomes (0,-0.0495,0.99).
        if (level().getBlockState(BlockPos.containing(next)).isAir()) {
            setPos(next.x, next.y, next.z);
            setDeltaMovement(getDeltaMovement().add(0.0, -GRAVITY, 0.0).scale(0.99));
        } else {
            // Against a block the grenade halts for this tick; from rest, the next tick adds
            // gravity again, so it settles onto the block.
            setDeltaMovement(Vec3.ZERO);
            setOnGround(true);
        }
        if (--fuse <= 0 && level() instanceof ServerLevel serverLevel) {
            detonate(serverLevel);
        }
    }

    private void detonate(ServerLevel level) {
        level.sendParticles(ParticleTypes.FLASH, getX(), getY(), getZ(), 12, 0.0, 0.0, 0.0, 0.0);
        double radius = throwable.getRadius();
        for (ServerPlayer player : level.players()) {
            double distance = Math.sqrt(player.distanceToSqr(getX(), getY(), getZ()));
            // Stun falls off linearly: with 100 stun ticks and radius 10, a player 4 blocks away
            // gets round(100 * 0.6) = 60 ticks; at 10 blocks or more the result is 0 or below and
            // the player is skipped.
            int ticks = (int) Math.round(throwable.getStunTicks() * (1.0 - distance / radius));
            if (ticks > 0 && !player.isSpectator()) {
                player.addEffect(new MobEffectInstance(ModEffects.STUNNED, ticks));
                ServerPlayNetworking.send(player, new ServerMessageDeafen(ticks));
            }
        }
        discard();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Nothing damages the grenade, and returning false tells the caller no damage was taken.
        return false;
    }

    @Override
    public ItemStack getItem() {
        // This is the stack that ThrownItemRenderer draws; each call makes a new one.
        return new ItemStack(ModItems.STUN_GRENADE);
    }
}
