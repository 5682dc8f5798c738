/*
 * Plays a gun sound tied to one entity, which it holds only through a weak reference so the sound
 * does not keep the entity reachable. The constructor passes false as the parent's ninth argument.
 * Each later call either stops the sound once the entity is gone or copies three of the entity's
 * values into the inherited fields.
 */
package com.tacz.guns.client.sound;

import java.lang.ref.WeakReference;

import javax.annotation.Nullable;

import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class EntityTrackingGunSoundInstance extends GunSoundInstance implements TickableSoundInstance {
    private final WeakReference<Entity> entityRef;
    /**
     * Set only by setStop and returned by m_7801_, so once true it stays true for this instance.
     */
    private boolean stopped;

    public EntityTrackingGunSoundInstance(SoundEvent soundEvent, SoundSource source, float volume, float pitch, Entity entity, int soundDistance, @Nullable ResourceLocation registryName, boolean mono, boolean useTaczSound) {
        super(soundEvent, source, volume, pitch, entity, soundDistance, registryName, mono, false, useTaczSound);
        this.entityRef = new WeakReference<>(entity);
    }

    @Override
    public boolean m_7767_() {
        Entity entity = this.entityRef.get();
        return super.m_7767_() && entity != null && !entity.m_20067_();
    }

    @Override
    public boolean m_7801_() {
        return this.stopped;
    }

    @Override
    public void m_7788_() {
        Entity entity = this.entityRef.get();
        // The sound ends through setStop when the entity has been collected, when its m_213877_
        // check is true, or when it is living and its m_21224_ check is true.
        if (entity == null || entity.m_213877_() || (entity instanceof LivingEntity livingEntity && livingEntity.m_21224_())) {
            this.setStop();
        } else {
            this.f_119575_ = entity.m_20185_();
            this.f_119576_ = entity.m_20188_();
            this.f_119577_ = entity.m_20189_();
        }
    }

    @Override
    public void setStop() {
        this.stopped = true;
        super.setStop();
    }
}
