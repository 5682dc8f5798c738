/*
 * Holds one parsed effect as unmodifiable copies of its description, components, curves and
 * events. Runtime code fetches a component by its record class and an event by name. The
 * constructor copies every collection, so later changes to the caller's map or list do not reach
 * this object. The copies reject null keys or values.
 */
package com.tacz.guns.client.particle.bedrock.particle.data;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/** A parsed particle effect file: description, components by type, curves and events. */
public final class ParticleEffectDefinition {
    private final ParticleDescription description;
    /**
     * One value per class. findComponent asks for the same exact class it was stored under, so a
     * subclass or interface key finds nothing.
     */
    private final Map<Class<?>, Object> components;
    private final List<ParticleCurve> curves;
    private final Map<String, ParticleEvent> events;

    public ParticleEffectDefinition(ParticleDescription description, Map<Class<?>, Object> components,
                                    List<ParticleCurve> curves, Map<String, ParticleEvent> events) {
        this.description = description;
        this.components = Map.copyOf(components);
        this.curves = List.copyOf(curves);
        this.events = Map.copyOf(events);
    }

    public Identifier getIdentifier() {
        return description.getIdentifier();
    }

    public ParticleDescription getDescription() {
        return description;
    }

    /**
     * Returns null when no component of that class was parsed. The cast throws ClassCastException
     * only if a value was stored under a key of another type.
     */
    @Nullable
    public <T> T findComponent(Class<T> type) {
        return type.cast(components.get(type));
    }

    public List<ParticleCurve> getCurves() {
        return curves;
    }

    /**
     * Null when the effect declares no event of that exact name.
     */
    @Nullable
    public ParticleEvent getEvent(String name) {
        return events.get(name);
    }
}
