package com.tacz.guns.client.particle;

import com.tacz.guns.api.client.animation.AnimationParticleEvent;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.resources.Identifier;

/**
 * Animation particle events of other players: the local player's events are handed to the sender
 * (the network, to be replayed on the others' clients); events received for another entity wait
 * here, per entity and gun, until that entity's gun is drawn.
 */
public final class RemoteAnimationParticles {
    private static final Map<Integer, Map<Identifier, Deque<AnimationParticleEvent>>> PENDING = new HashMap<>();
    private static BiConsumer<Identifier, AnimationParticleEvent> sender = (gun, event) -> { };

    private RemoteAnimationParticles() {
    }

    public static void send(Identifier gun, AnimationParticleEvent event) {
        sender.accept(gun, event);
    }

    /** Takes the events waiting for this entity and gun; events for its other guns are dropped. */
    public static List<AnimationParticleEvent> consume(int entity, Identifier gun) {
        Map<Identifier, Deque<AnimationParticleEvent>> byGun = PENDING.remove(entity);
        if (byGun == null) return List.of();
        Deque<AnimationParticleEvent> queue = byGun.get(gun);
        return queue == null ? List.of() : new ArrayList<>(queue);
    }

    public static void clear() {
        PENDING.clear();
    }
}
