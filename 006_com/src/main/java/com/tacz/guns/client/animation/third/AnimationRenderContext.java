/*
 * Keeps a per-thread stack of hand-rendered entities; creating a context pushes it and close pops
 * back to the one it replaced, so contexts must close in reverse creation order, as
 * try-with-resources does.
 */
package com.tacz.guns.client.animation.third;

/**
 * Per-thread, nestable marker telling whether an entity is currently being rendered
 * as a first-person hand.
 */
public final class AnimationRenderContext implements AutoCloseable {
    private static final ThreadLocal<AnimationRenderContext> CURRENT = new ThreadLocal<>();
    /**
     * Field initializers run before the constructor body, so this captures the enclosing context
     * before the constructor installs this one.
     */
    private final AnimationRenderContext previous = CURRENT.get();
    private final Object entity;

    private AnimationRenderContext(Object entity) {
        this.entity = entity;
        CURRENT.set(this);
    }

    public static AnimationRenderContext hand(Object entity) {
        return new AnimationRenderContext(entity);
    }

    public static boolean isFirstPersonHand(Object entity) {
        for (AnimationRenderContext context = CURRENT.get(); context != null; context = context.previous) {
            // Compares by identity rather than equals, so only the very same entity object matches
            // at any nesting depth.
            if (context.entity == entity) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void close() {
        // The outermost context removes the thread's entry instead of storing null.
        if (previous == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(previous);
        }
    }
}
