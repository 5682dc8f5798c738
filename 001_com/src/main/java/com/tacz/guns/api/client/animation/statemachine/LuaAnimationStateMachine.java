package com.tacz.guns.api.client.animation.statemachine;

import com.tacz.guns.api.client.animation.AnimationController;

/**
 * A gun's animation state machine over its animation controller. Inputs (reload, shoot, unload...)
 * are triggered by name; an input that names an animation plays it once.
 */
public class LuaAnimationStateMachine<T> {
    private final AnimationController controller;
    private final T context;

    public LuaAnimationStateMachine(AnimationController controller, T context) {
        this.controller = controller;
        this.context = context;
    }

    public AnimationController getAnimationController() {
        return controller;
    }

    public T getContext() {
        return context;
    }

    public void trigger(String input) {
        if (controller.hasAnimation(input)) controller.play(input, false);
    }
}
