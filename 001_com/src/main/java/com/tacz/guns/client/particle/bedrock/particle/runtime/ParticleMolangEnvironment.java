/*
 * Keeps one evaluation context per emitter and writes emitter and particle values into it as named
 * variables, so a script run through eval reads whatever was bound last. Emitter and particle
 * bindings share this single context, and both also set its time to the age they are given.
 * Whichever bind runs later therefore decides the time a script sees, and particle variables
 * written earlier stay in the context until they are overwritten.
 */
package com.tacz.guns.client.particle.bedrock.particle.runtime;

import com.tacz.guns.client.particle.bedrock.molang.runtime.MolangExpression;

import net.minecraft.world.entity.Entity;

/** The Molang state of one emitter: its context, and the emitter and particle variables bound into it. */
public final class ParticleMolangEnvironment {
    private final ParticleEvaluationContext context = new ParticleEvaluationContext();

    public ParticleEvaluationContext getContext() {
        return context;
    }

    public void bindEntity(Entity entity) {
        context.setEntity(entity);
    }

    /** Runs a Molang script against this environment and returns its value. */
    public double eval(String script) {
        // The script text goes to MolangExpression.parse on every call, and the result is
        // evaluated against the shared context, so the value depends on the most recent bind
        // calls.
        return MolangExpression.parse(script).evaluate(context);
    }

    public void setVariable(String name, double value) {
        context.setVariable(name, value);
    }

    void setDeltaTime(float dt) {
        context.dt = dt;
    }

    void bindEmitter(float age, float lifetime, float r1, float r2, float r3, float r4) {
        // The time is set to the emitter's age here, and bindParticle sets it to the particle's
        // age, so a script sees the emitter's age only until the next particle bind.
        context.setTimeS(age);
        context.setVariable("emitter_age", age);
        context.setVariable("emitter_lifetime", lifetime);
        context.setVariable("emitter_random_1", r1);
        context.setVariable("emitter_random_2", r2);
        context.setVariable("emitter_random_3", r3);
        context.setVariable("emitter_random_4", r4);
    }

    public void bindParticle(float age, float lifetime, float r1, float r2, float r3, float r4) {
        context.setTimeS(age);
        context.setVariable("particle_age", age);
        context.setVariable("particle_lifetime", lifetime);
        context.setVariable("particle_random_1", r1);
        context.setVariable("particle_random_2", r2);
        context.setVariable("particle_random_3", r3);
        context.setVariable("particle_random_4", r4);
    }
}
