/*
 * Runs one emitter of a particle effect and owns its particles; one shared Molang environment is
 * rebound before each expression so it sees the right emitter or particle variables. The
 * constructor binds the emitter variables, runs the creation expression and reads the active and
 * sleep times. Each tick then measures the emitter's velocity from the change in its world
 * translation, rebinds variables and curves, and runs the per-update expression. It then emits by
 * the instant and steady rates, updates every particle, removes dead ones while firing their
 * expiration events, and ages the emitter, expiring a non-looping one. Events fire only once
 * setEventContext has been called, and placement depends on setEmitterTransform being kept
 * current.
 */
package com.tacz.guns.client.particle.bedrock.particle.runtime;

import com.tacz.guns.client.particle.bedrock.molang.runtime.MolangExpression;
import com.tacz.guns.client.particle.bedrock.particle.data.ParticleCurve;
import com.tacz.guns.client.particle.bedrock.particle.data.ParticleEffectDefinition;
import com.tacz.guns.client.particle.bedrock.particle.data.component.EmitterInitialization;
import com.tacz.guns.client.particle.bedrock.particle.data.component.EmitterLifetime;
import com.tacz.guns.client.particle.bedrock.particle.data.component.EmitterLifetimeEvents;
import com.tacz.guns.client.particle.bedrock.particle.data.component.EmitterLocalSpace;
import com.tacz.guns.client.particle.bedrock.particle.data.component.EmitterRateInstant;
import com.tacz.guns.client.particle.bedrock.particle.data.component.EmitterRateSteady;
import com.tacz.guns.client.particle.bedrock.particle.data.component.EmitterShape;
import com.tacz.guns.client.particle.bedrock.particle.data.component.ParticleAppearanceBillboard;
import com.tacz.guns.client.particle.bedrock.particle.data.component.ParticleAppearanceTinting;
import com.tacz.guns.client.particle.bedrock.particle.data.component.ParticleInitialSpeed;
import com.tacz.guns.client.particle.bedrock.particle.data.component.ParticleInitialSpin;
import com.tacz.guns.client.particle.bedrock.particle.data.component.ParticleInitialization;
import com.tacz.guns.client.particle.bedrock.particle.data.component.ParticleLifetimeEvents;
import com.tacz.guns.client.particle.bedrock.particle.data.component.ParticleLifetimeExpression;
import com.tacz.guns.client.particle.bedrock.particle.data.component.motion.ParticleMotionCollision;
import com.tacz.guns.client.particle.bedrock.particle.data.component.motion.ParticleMotionDynamic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * One running particle effect: emits particles by its rate, shape and lifetime components and
 * moves, ages, colours and expires them each tick. The emitter transform is what local particles
 * are drawn with (the hand in first person); the world transform places the emitter in the world.
 */
public final class ParticleEmitterInstance {
    private final ParticleEffectDefinition definition;
    private final ParticleMolangEnvironment molang;
    private final List<ParticleInstance> particles = new ArrayList<>();
    private final Random random = new Random();
    private final Matrix4f emitterTransform = new Matrix4f();
    private final Matrix4f worldTransform = new Matrix4f();
    /**
     * Holds the previous tick's world translation; until one exists (hasWorldPosition false) the
     * emitter velocity stays zero.
     */
    private final Vector3f lastWorldPosition = new Vector3f();
    private final Vector3f emitterVelocity = new Vector3f();
    /**
     * Drawn once per emitter and rebound as the emitter random variables on every bind, so they
     * stay fixed for the emitter's life.
     */
    private final float random1 = random.nextFloat(), random2 = random.nextFloat(), random3 = random.nextFloat(),
            random4 = random.nextFloat();
    private EventExecutor.EventContext eventContext;
    private boolean fpMode, fpPosition, fpRotation, fpVelocity, fpToWorld;
    private boolean followAnchor;
    private boolean active = true;
    private boolean removed;
    private boolean discarded;
    private boolean expired;
    private boolean hasWorldPosition;
    private float age;
    private float activeTime;
    private float sleepTime;
    /**
     * Starts at -1 so that cycle 0 differs from it and gets its instant burst.
     */
    private int instantCycle = -1;
    /**
     * Carries fractional steady spawns from one tick to the next.
     */
    private float spawnAccumulator;
    /**
     * Unlimited unless setParticleBudget lowers it; both emit paths stop spawning once the
     * particle count reaches it.
     */
    private int budget = Integer.MAX_VALUE;

    public ParticleEmitterInstance(ParticleEffectDefinition definition, ParticleMolangEnvironment molang) {
        this.definition = definition;
        this.molang = molang;
        bindContextAndCurves();
        EmitterInitialization init = definition.findComponent(EmitterInitialization.class);
        if (init != null && init.creationExpression() != null) {
            init.creationExpression().evaluate(molang.getContext());
        }
        EmitterLifetime lifetime = definition.findComponent(EmitterLifetime.class);
        // Without a lifetime component the emitter is active for its first tick only.
        activeTime = lifetime == null ? 0 : (float) lifetime.activeTime().evaluate(molang.getContext());
        // Sleep time only counts for a looping lifetime; otherwise it is zero and the cycle length
        // equals the active time.
        sleepTime = lifetime == null || !lifetime.looping() ? 0 : (float) lifetime.sleepTime().evaluate(molang.getContext());
    }

    public ParticleEffectDefinition getDefinition() {
        return definition;
    }

    public ParticleMolangEnvironment getMolang() {
        return molang;
    }

    public EventExecutor.EventContext getEventContext() {
        return eventContext;
    }

    public void setEventContext(EventExecutor.EventContext eventContext) {
        this.eventContext = eventContext;
    }

    public Matrix4f getEmitterTransform() {
        return emitterTransform;
    }

    public Matrix4f getWorldTransform() {
        return worldTransform;
    }

    /**
     * The values are copied into the emitter's own matrices, so the caller may reuse its matrices
     * afterwards.
     */
    public void setEmitterTransform(Matrix4f emitter, Matrix4f world) {
        emitterTransform.set(emitter);
        worldTransform.set(world);
    }

    /**
     * While first-person mode is on, these flags take the place of the EmitterLocalSpace component
     * in the three local-space checks below.
     */
    public void enableFPMode(boolean position, boolean rotation, boolean velocity, boolean toWorld) {
        fpMode = true;
        fpPosition = position;
        fpRotation = rotation;
        fpVelocity = velocity;
        fpToWorld = toWorld;
    }

    public void disableFPMode() {
        fpMode = false;
    }

    public boolean isFollowAnchor() {
        return followAnchor;
    }

    public void setFollowAnchor(boolean followAnchor) {
        this.followAnchor = followAnchor;
    }

    /** Whether particles stay in the emitter's space (drawn with its transform). */
    public boolean isLocalPosition() {
        // With toWorld set, particles are placed in world space even when fpPosition is set.
        if (fpMode) return fpPosition && !fpToWorld;
        EmitterLocalSpace local = definition.findComponent(EmitterLocalSpace.class);
        return local != null && local.position();
    }

    public boolean isLocalRotation() {
        if (fpMode) return fpRotation;
        EmitterLocalSpace local = definition.findComponent(EmitterLocalSpace.class);
        return local != null && local.rotation();
    }

    private boolean inheritsVelocity() {
        if (fpMode) return fpVelocity;
        EmitterLocalSpace local = definition.findComponent(EmitterLocalSpace.class);
        return local != null && local.velocity();
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public void setParticleBudget(int budget) {
        this.budget = budget;
    }

    public int getParticleCount() {
        return particles.size();
    }

    public List<ParticleInstance> getParticles() {
        return Collections.unmodifiableList(particles);
    }

    /** Drops every particle at once; the emitter is finished. */
    public void discard() {
        // Dropped particles fire no expiration events, and isFinished reports true at once.
        discarded = true;
        particles.clear();
    }

    public boolean isFinished() {
        // Unless discarded, the emitter is finished only when it has stopped (removed, inactive or
        // expired) and its last particle is gone, so stopping lets live particles run out their
        // lifetimes.
        return discarded || (removed || !active || expired) && particles.isEmpty();
    }

    /** Binds the emitter variables, then the curves. */
    public void bindContextAndCurves() {
        molang.bindEmitter(age, activeTime, random1, random2, random3, random4);
        bindCurves();
    }

    public void bindCurves() {
        // Curves are evaluated against whatever is bound at that moment, which is why every
        // rebinding of emitter or particle variables is followed by this call.
        for (ParticleCurve curve : definition.getCurves()) {
            molang.setVariable(curve.variable(), curve.evaluate(molang.getContext()));
        }
    }

    public void fireCreationEvents() {
        EmitterLifetimeEvents events = definition.findComponent(EmitterLifetimeEvents.class);
        if (events != null && eventContext != null) {
            events.creationEvents().forEach(name -> EventExecutor.fire(eventContext, name, null));
        }
    }

    /**
     * Every collision event whose minimum speed the impact reaches fires; with minimums 0 and 2
     * and a speed of 3, both fire for one hit.
     */
    public void fireCollisionEvents(ParticleInstance particle, float speed) {
        ParticleMotionCollision collision = definition.findComponent(ParticleMotionCollision.class);
        if (collision == null || eventContext == null) return;
        for (ParticleMotionCollision.CollisionEvent event : collision.events()) {
            if (speed >= event.minSpeed()) EventExecutor.fire(eventContext, event.event(), particle);
        }
    }

    public void tick(float dt) {
        if (discarded) return;
        molang.setDeltaTime(dt);
        Vector3f position = worldTransform.getTranslation(new Vector3f());
        // Velocity is displacement over time, e.g. moving 0.5 in a dt of 0.05 gives 10 per second;
        // the dt guard avoids dividing by zero on a zero-length tick.
        if (hasWorldPosition && dt > 0) emitterVelocity.set(position).sub(lastWorldPosition).div(dt);
        lastWorldPosition.set(position);
        hasWorldPosition = true;
        bindContextAndCurves();
        EmitterInitialization init = definition.findComponent(EmitterInitialization.class);
        if (init != null && init.perUpdateExpression() != null) init.perUpdateExpression().evaluate(molang.getContext());
        if (active && !removed && !expired) emit(dt);
        // The loop runs over a snapshot, so changes to the particle list while particles update
        // cannot disturb it.
        for (ParticleInstance particle : List.copyOf(particles)) {
            update(particle, dt);
        }
        // Particles that died this tick, whether by lifetime, expression or physics, fire their
        // expiration events as they are removed.
        particles.removeIf(particle -> {
            if (particle.alive) return false;
            particleEvents(particle, false);
            return true;
        });
        // Age advances after emitting, so the first tick emits at age 0.
        age += dt;
        EmitterLifetime lifetime = definition.findComponent(EmitterLifetime.class);
        // Looping emitters never expire here. With no lifetime component, activeTime is 0, so the
        // first tick (age 0.05 after a dt of 0.05) already expires it.
        if (!expired && (lifetime == null || !lifetime.looping()) && age >= activeTime) {
            expired = true;
            EmitterLifetimeEvents events = definition.findComponent(EmitterLifetimeEvents.class);
            if (events != null && eventContext != null) {
                events.expirationEvents().forEach(name -> EventExecutor.fire(eventContext, name, null));
            }
        }
    }

    private void emit(float dt) {
        // For a looping lifetime, age is split into a cycle index and a time within the cycle. For
        // example, with 2 active and 1 sleep, age 4.5 is cycle 1 at 1.5 (awake), and age 2.5 is
        // cycle 0 at 2.5 (asleep).
        float cycleLength = activeTime + sleepTime;
        EmitterLifetime lifetime = definition.findComponent(EmitterLifetime.class);
        // A zero cycle length is treated as non-looping, which also keeps the division below from
        // being by zero.
        boolean looping = lifetime != null && lifetime.looping() && cycleLength > 0;
        int cycle = looping ? (int) (age / cycleLength) : 0;
        float inCycle = looping ? age - cycle * cycleLength : age;
        // The first tick of each active period always emits, so a zero active time still bursts once.
        boolean awake = inCycle < activeTime || inCycle == 0 || inCycle < dt;
        if (!awake) return;
        EmitterRateInstant instant = definition.findComponent(EmitterRateInstant.class);
        // The instant burst fires once per cycle; its count is truncated to an int and cut short
        // by the budget.
        if (instant != null && instantCycle != cycle) {
            instantCycle = cycle;
            int count = (int) instant.numParticles().evaluate(molang.getContext());
            for (int i = 0; i < count && particles.size() < budget; i++) spawn();
        }
        EmitterRateSteady steady = definition.findComponent(EmitterRateSteady.class);
        if (steady != null) {
            // With a rate of 30 per second and a dt of 0.05, the accumulator gains 1.5, giving one
            // spawn now and carrying 0.5.
            spawnAccumulator += (float) steady.spawnRate().evaluate(molang.getContext()) * dt;
            int max = (int) steady.maxParticles().evaluate(molang.getContext());
            while (spawnAccumulator >= 1) {
                spawnAccumulator--;
                // Spawns blocked by the cap or the budget are still taken off the accumulator, so
                // they are dropped rather than saved up.
                if (particles.size() >= max || particles.size() >= budget) continue;
                spawn();
            }
        }
    }

    /**
     * A missing expression yields the fallback without touching the Molang context.
     */
    private float eval(@Nullable MolangExpression expression, float fallback) {
        return expression == null ? fallback : (float) expression.evaluate(molang.getContext());
    }

    /**
     * A missing array gives the zero vector; a missing single entry counts as 0.
     */
    private Vector3f vector(@Nullable MolangExpression[] values) {
        if (values == null) return new Vector3f();
        return new Vector3f(eval(values[0], 0), eval(values[1], 0), eval(values[2], 0));
    }

    private void spawn() {
        ParticleInstance p = new ParticleInstance();
        p.emitter = this;
        p.random1 = random.nextFloat();
        p.random2 = random.nextFloat();
        p.random3 = random.nextFloat();
        p.random4 = random.nextFloat();
        // The particle variables are bound first with lifetime 0 so the lifetime expression can
        // read the particle randoms. They are then rebound with the result so later spawn
        // expressions see the real lifetime, which defaults to 1.
        molang.bindParticle(0, 0, p.random1, p.random2, p.random3, p.random4);
        bindCurves();
        ParticleLifetimeExpression lifetime = definition.findComponent(ParticleLifetimeExpression.class);
        p.maxLifetime = lifetime == null ? 1 : eval(lifetime.maxLifetime(), 1);
        molang.bindParticle(0, p.maxLifetime, p.random1, p.random2, p.random3, p.random4);
        bindCurves();
        Vector3f position = new Vector3f();
        Vector3f direction = new Vector3f();
        shape(position, direction);
        ParticleInitialSpeed speed = definition.findComponent(ParticleInitialSpeed.class);
        // An explicit speed vector overrides direction times speed; with no speed component the
        // particle starts at rest.
        Vector3f velocity = speed == null ? new Vector3f()
                : speed.vector() != null ? vector(speed.vector()) : new Vector3f(direction).mul(eval(speed.speed(), 0));
        ParticleInitialSpin spin = definition.findComponent(ParticleInitialSpin.class);
        if (spin != null) {
            p.rotation = eval(spin.rotation(), 0);
            p.rotationRate = eval(spin.rotationRate(), 0);
        }
        if (isLocalPosition()) {
            // Local particles are drawn through the emitter transform; in first person that is the
            // hand, which is no world place, so world physics leaves them alone.
            p.worldSpace = false;
            p.fpDetached = fpMode;
        } else {
            p.worldSpace = true;
            // Position and velocity are moved into world space once, at spawn; later emitter
            // movement does not carry world particles along. transformDirection ignores
            // translation, so velocity is only rotated and scaled.
            worldTransform.transformPosition(position);
            worldTransform.transformDirection(velocity);
            // Inherited velocity is added after the transform because the emitter velocity is
            // already measured in world space.
            if (inheritsVelocity()) velocity.add(emitterVelocity);
            Vector3f anchor = worldTransform.getTranslation(new Vector3f());
            p.birthAnchorX = anchor.x;
            p.birthAnchorY = anchor.y;
            p.birthAnchorZ = anchor.z;
            Vector3f scale = worldTransform.getScale(new Vector3f());
            // The spawn scale is the mean of the axis scales, e.g. scales 1, 2 and 3 give 2.
            p.spawnScale = (scale.x + scale.y + scale.z) / 3;
        }
        p.x = position.x;
        p.y = position.y;
        p.z = position.z;
        p.vx = velocity.x;
        p.vy = velocity.y;
        p.vz = velocity.z;
        appearance(p);
        particles.add(p);
        // Creation events fire after the particle has its position and is in the list, so events
        // started from it begin at that position.
        particleEvents(p, true);
    }

    private void shape(Vector3f position, Vector3f direction) {
        EmitterShape shape = definition.findComponent(EmitterShape.class);
        // Without a shape the particle starts at the emitter origin with zero direction, so a
        // speed-only initial speed gives no motion.
        if (shape == null) {
            direction.set(0, 0, 0);
            return;
        }
        Vector3f offset = vector(shape.offset());
        Vector3f point = new Vector3f();
        switch (shape.kind()) {
            case POINT -> {
            }
            case SPHERE -> {
                float radius = eval(shape.radius(), 0);
                Vector3f unit = randomUnit();
                // The cube root of a uniform number spreads points evenly through the ball's
                // volume; surfaceOnly keeps them on the sphere's shell.
                point.set(unit).mul(shape.surfaceOnly() ? radius : radius * (float) Math.cbrt(random.nextFloat()));
            }
            case BOX -> {
                Vector3f half = vector(shape.halfDimensions());
                // Each axis is uniform in [-half, half] of the box's half dimensions.
                point.set((random.nextFloat() * 2 - 1) * half.x, (random.nextFloat() * 2 - 1) * half.y,
                        (random.nextFloat() * 2 - 1) * half.z);
            }
        }
        // The offset is added after sampling, so the outward direction below comes from the
        // sampled point and not from the offset.
        position.set(point).add(offset);
        if (shape.direction() != null) {
            direction.set(vector(shape.direction()));
        } else {
            // Outwards from the shape's centre; a point shape has no centre offset, so it picks a
            // random direction.
            direction.set(point.lengthSquared() < 1e-8f ? randomUnit() : point.normalize());
            if (shape.inwards()) direction.negate();
        }
        // Only a non-zero direction is normalised, so a zero explicit direction stays zero instead
        // of becoming NaN.
        if (direction.lengthSquared() > 1e-8f) direction.normalize();
    }

    /**
     * Rejection sampling keeps points inside the unit ball and away from its centre, which gives
     * an even spread of directions and avoids normalising a near-zero vector.
     */
    private Vector3f randomUnit() {
        Vector3f v;
        do {
            v = new Vector3f(random.nextFloat() * 2 - 1, random.nextFloat() * 2 - 1, random.nextFloat() * 2 - 1);
        } while (v.lengthSquared() > 1 || v.lengthSquared() < 1e-4f);
        return v.normalize();
    }

    private void particleEvents(ParticleInstance particle, boolean creation) {
        ParticleLifetimeEvents events = definition.findComponent(ParticleLifetimeEvents.class);
        if (events == null || eventContext == null) return;
        (creation ? events.creationEvents() : events.expirationEvents())
                .forEach(name -> EventExecutor.fire(eventContext, name, particle));
    }

    private void update(ParticleInstance p, float dt) {
        // Particles that died earlier this tick are skipped, so the removal pass in tick is the
        // only place that handles them.
        if (!p.alive) return;
        p.age += dt;
        molang.bindParticle(p.age, p.maxLifetime, p.random1, p.random2, p.random3, p.random4);
        bindCurves();
        ParticleInitialization init = definition.findComponent(ParticleInitialization.class);
        if (init != null && init.perUpdateExpression() != null) init.perUpdateExpression().evaluate(molang.getContext());
        ParticleLifetimeExpression lifetime = definition.findComponent(ParticleLifetimeExpression.class);
        // A particle dies when its age reaches its lifetime or the expiration expression returns
        // non-zero; a dying particle neither moves nor updates its appearance that tick.
        if (p.age >= p.maxLifetime || lifetime != null && lifetime.expirationExpression() != null
                && lifetime.expirationExpression().evaluate(molang.getContext()) != 0) {
            p.alive = false;
            return;
        }
        ParticleMotionDynamic motion = definition.findComponent(ParticleMotionDynamic.class);
        if (motion != null) {
            Vector3f acceleration = vector(motion.linearAcceleration());
            float drag = eval(motion.linearDragCoefficient(), 0);
            // This is an explicit Euler step of v' = a - drag·v. With no acceleration, a drag of
            // 2, v = 10 and dt = 0.05, v becomes 9.
            p.vx += (acceleration.x - drag * p.vx) * dt;
            p.vy += (acceleration.y - drag * p.vy) * dt;
            p.vz += (acceleration.z - drag * p.vz) * dt;
            float rotationDrag = eval(motion.rotationDragCoefficient(), 0);
            p.rotationRate += (eval(motion.rotationAcceleration(), 0) - rotationDrag * p.rotationRate) * dt;
        }
        p.rotation += p.rotationRate * dt;
        // The old position is kept so that world physics can check the path from the old position
        // to the new one.
        float oldX = p.x, oldY = p.y, oldZ = p.z;
        p.x += p.vx * dt;
        p.y += p.vy * dt;
        p.z += p.vz * dt;
        ParticleWorldPhysics.move(this, p, oldX, oldY, oldZ, dt);
        // World physics may kill the particle, so appearance is only refreshed for survivors.
        if (p.alive) appearance(p);
    }

    private void appearance(ParticleInstance p) {
        ParticleAppearanceBillboard billboard = definition.findComponent(ParticleAppearanceBillboard.class);
        if (billboard != null) {
            p.width = eval(billboard.size()[0], 0);
            p.height = eval(billboard.size()[1], 0);
            // Texture sizes are clamped to at least 1 so the UV division below cannot be by zero.
            float w = Math.max(1, billboard.textureWidth()), h = Math.max(1, billboard.textureHeight());
            float u, v, su, sv;
            ParticleAppearanceBillboard.Flipbook flipbook = billboard.flipbook();
            if (flipbook != null) {
                int max = Math.max(1, (int) eval(flipbook.maxFrame(), 1));
                // When stretched, frames span the lifetime (age 0.5 of 1 with 8 frames gives frame
                // 4); otherwise they run at a fixed rate (age 0.5 at 10 fps gives frame 5).
                int frame = flipbook.stretchToLifetime()
                        ? (int) (p.age / Math.max(1e-6f, p.maxLifetime) * max)
                        : (int) (p.age * flipbook.framesPerSecond());
                // Looping wraps the frame and non-looping clamps it, e.g. frame 9 of 8 becomes 1
                // or 7.
                frame = flipbook.loop() ? frame % max : Math.min(frame, max - 1);
                u = eval(flipbook.baseUv()[0], 0) + flipbook.stepUv()[0] * frame;
                v = eval(flipbook.baseUv()[1], 0) + flipbook.stepUv()[1] * frame;
                su = flipbook.sizeUv()[0];
                sv = flipbook.sizeUv()[1];
            } else if (billboard.uv() != null) {
                u = eval(billboard.uv()[0], 0);
                v = eval(billboard.uv()[1], 0);
                su = eval(billboard.uvSize()[0], w);
                sv = eval(billboard.uvSize()[1], h);
            } else {
                u = 0;
                v = 0;
                su = w;
                sv = h;
            }
            // Texel UVs are divided by the texture size, e.g. u = 16 and su = 16 on a 128-wide
            // texture give 0.125 to 0.25.
            p.u0 = u / w;
            p.v0 = v / h;
            p.u1 = (u + su) / w;
            p.v1 = (v + sv) / h;
        }
        ParticleAppearanceTinting tinting = definition.findComponent(ParticleAppearanceTinting.class);
        if (tinting != null) {
            MolangExpression[] color = tinting.color();
            p.r = eval(color[0], 1);
            p.g = eval(color[1], 1);
            p.b = eval(color[2], 1);
            // With only three colour entries, alpha defaults to 1.
            p.a = color.length > 3 ? eval(color[3], 1) : 1;
        }
    }
}
