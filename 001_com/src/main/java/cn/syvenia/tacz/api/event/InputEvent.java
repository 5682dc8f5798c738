package cn.syvenia.tacz.api.event;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

/**
 * The client's key and mouse button input, which Fabric API has no event for: the keyboard and
 * mouse mixins post each event here.
 */
public final class InputEvent {
    private InputEvent() {
    }

    /** A key event of the window, after the game has handled it. */
    public static final class Key {
        public static final Event<KeyCallback> EVENT = EventFactory.createArrayBacked(KeyCallback.class,
                listeners -> event -> {
                    for (KeyCallback listener : listeners) listener.onKey(event);
                });
        private final int key;
        private final int scanCode;
        private final int action;
        private final int modifiers;

        public Key(int key, int scanCode, int action, int modifiers) {
            this.key = key;
            this.scanCode = scanCode;
            this.action = action;
            this.modifiers = modifiers;
        }

        /** What the keyboard mixin calls for each key event. */
        public static void post(int key, int scanCode, int action, int modifiers) {
            EVENT.invoker().onKey(new Key(key, scanCode, action, modifiers));
        }

        public int getKey() {
            return key;
        }

        public int getScanCode() {
            return scanCode;
        }

        public int getAction() {
            return action;
        }

        public int getModifiers() {
            return modifiers;
        }
    }

    /** A mouse button event: Pre before the game handles it (and can cancel it), Post after. */
    public abstract static class MouseButton {
        private final int button;
        private final int action;

        MouseButton(int button, int action, int modifiers) {
            this.button = button;
            this.action = action;
        }

        /** What the mouse mixin calls before the game handles the button; true when a listener cancelled it. */
        public static boolean postPre(int button, int action, int modifiers) {
            Pre event = new Pre(button, action, modifiers);
            Pre.EVENT.invoker().onMouseButton(event);
            return event.isCanceled();
        }

        /** What the mouse mixin calls after the game has handled the button. */
        public static void postPost(int button, int action, int modifiers) {
            Post.EVENT.invoker().onMouseButton(new Post(button, action, modifiers));
        }

        public int getButton() {
            return button;
        }

        public int getAction() {
            return action;
        }

        public static final class Pre extends MouseButton {
            public static final Event<MousePreCallback> EVENT = EventFactory.createArrayBacked(MousePreCallback.class,
                    listeners -> event -> {
                        for (MousePreCallback listener : listeners) listener.onMouseButton(event);
                    });
            private boolean canceled;

            Pre(int button, int action, int modifiers) {
                super(button, action, modifiers);
            }

            public boolean isCanceled() {
                return canceled;
            }

            public void setCanceled(boolean canceled) {
                this.canceled = canceled;
            }
        }

        public static final class Post extends MouseButton {
            public static final Event<MousePostCallback> EVENT = EventFactory.createArrayBacked(MousePostCallback.class,
                    listeners -> event -> {
                        for (MousePostCallback listener : listeners) listener.onMouseButton(event);
                    });

            Post(int button, int action, int modifiers) {
                super(button, action, modifiers);
            }
        }
    }

    /**
     * The attack, use or pick-block key triggered in game, before the game acts on it; a listener
     * may cancel the action and the hand's swing.
     */
    public static final class InteractionKeyMappingTriggered {
        public static final Event<IKMTCallback> EVENT = EventFactory.createArrayBacked(IKMTCallback.class,
                listeners -> event -> {
                    for (IKMTCallback listener : listeners) listener.onInteraction(event);
                });
        private final int button;
        private boolean canceled;
        private boolean swingHand = true;

        public InteractionKeyMappingTriggered(int button, net.minecraft.client.KeyMapping keyMapping, net.minecraft.world.InteractionHand hand) {
            this.button = button;
        }

        /** What the game's click handling calls; the event after its listeners (canceled: the game does nothing). */
        public static InteractionKeyMappingTriggered post(int button, net.minecraft.client.KeyMapping keyMapping, net.minecraft.world.InteractionHand hand) {
            InteractionKeyMappingTriggered event = new InteractionKeyMappingTriggered(button, keyMapping, hand);
            EVENT.invoker().onInteraction(event);
            return event;
        }

        public boolean isAttack() {
            return button == 0;
        }

        public boolean isUseItem() {
            return button == 1;
        }

        public boolean isCanceled() {
            return canceled;
        }

        public void setCanceled(boolean canceled) {
            this.canceled = canceled;
        }

        public void setSwingHand(boolean swingHand) {
            this.swingHand = swingHand;
        }
    }

    @FunctionalInterface
    public interface IKMTCallback {
        void onInteraction(InteractionKeyMappingTriggered event);
    }

    @FunctionalInterface
    public interface KeyCallback {
        void onKey(Key event);
    }

    @FunctionalInterface
    public interface MousePreCallback {
        void onMouseButton(MouseButton.Pre event);
    }

    @FunctionalInterface
    public interface MousePostCallback {
        void onMouseButton(MouseButton.Post event);
    }
}
