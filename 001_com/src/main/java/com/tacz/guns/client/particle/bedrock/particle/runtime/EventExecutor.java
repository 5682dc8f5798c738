/*
 * Looks up a named event in the emitter's effect definition and runs it. Running an event
 * evaluates its expression in the emitter's Molang context, then starts a new world emitter for
 * the effect it names, then runs each step of its sequence the same way. All steps share the same
 * context and the same particle, if there is one. A missing event or an unloaded effect is logged
 * as a warning and skipped, and nothing is thrown.
 */
package com.tacz.guns.client.particle.bedrock.particle.runtime;

import com.tacz.guns.GunMod;
import com.tacz.guns.client.particle.bedrock.particle.data.ParticleEffectDefinition;
import com.tacz.guns.client.particle.bedrock.particle.data.ParticleEvent;
import com.tacz.guns.client.particle.bedrock.particle.resource.ParticleDefinitionLoader;
import com.tacz.guns.client.particle.bedrock.particle.world.WorldEmitterManager;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Runs an effect's named events: their expression, the effect they start, then their sequence. */
public final class EventExecutor {
    /** Where events of one emitter run: its Molang environment, level and world position. */
    public record EventContext(ParticleEmitterInstance emitter, ParticleMolangEnvironment environment, ClientLevel level,
                               Vec3 position) {
    }

    private EventExecutor() {
    }

    /**
     * An unknown event name only logs a warning; the caller carries on as if the event had run.
     */
    static void fire(EventContext context, String name, @Nullable ParticleInstance particle) {
        ParticleEffectDefinition definition = context.emitter().getDefinition();
        ParticleEvent event = definition.getEvent(name);
        if (event == null) {
            GunMod.LOGGER.warn("Particle effect {} has no event {}", definition.getIdentifier(), name);
            return;
        }
        run(context, event, particle);
    }

    /**
     * The order is expression, then effect, then sequence. Sequence steps run depth-first through
     * recursion, so a nested step finishes before the next sibling starts.
     */
    private static void run(EventContext context, ParticleEvent event, @Nullable ParticleInstance particle) {
        if (event.expression() != null) {
            event.expression().evaluate(context.environment().getContext());
        }
        // With no level the effect is skipped, but the expression and the sequence steps still
        // run.
        if (event.effect() != null && context.level() != null) {
            ParticleEffectDefinition effect = ParticleDefinitionLoader.getInstance().getDefinition(event.effect());
            if (effect == null) {
                GunMod.LOGGER.warn("Particle event effect {} is not loaded", event.effect());
            } else {
                // Particle events start at the particle (in world space), emitter events at the emitter.
                Vector3f at = particle == null ? context.emitter().getWorldTransform().getTranslation(new Vector3f())
                        : particle.worldSpace ? new Vector3f(particle.x, particle.y, particle.z)
                        : context.emitter().getWorldTransform().transformPosition(new Vector3f(particle.x, particle.y, particle.z));
                // The new emitter gets a pure translation (no rotation or scale) and zero
                // velocity; a null pre-effect script is passed on as an empty string.
                WorldEmitterManager.getInstance().addEmitter(context.level(), new Matrix4f().translation(at), Vec3.ZERO,
                        effect, event.preEffectScript() == null ? "" : event.preEffectScript());
            }
        }
        for (ParticleEvent step : event.sequence()) {
            run(context, step, particle);
        }
    }
}
