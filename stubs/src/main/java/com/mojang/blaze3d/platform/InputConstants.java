// Stand-in for Mojang's InputConstants: keys as (type, code) values, one instance per key, and the
// keys held down as the keyboard stand-in reports them (no window is polled).
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/**
 * A held key is one that setKeyHeld has marked; both isKeyDown forms read that set, and the first
 * ignores its window, unlike Minecraft, which polls GLFW for the window. getKey(String) knows only
 * single letters and digits, numeric codes and the three mouse buttons, so a name such as
 * key.keyboard.space gives UNKNOWN here. Any name it cannot parse also gives UNKNOWN rather than
 * the IllegalArgumentException Minecraft throws.
 */
public final class InputConstants {
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);
    public static final int KEY_LSHIFT = 340;
    public static final int KEY_RSHIFT = 344;
    private static final Set<Integer> HELD = new HashSet<>();

    private InputConstants() {
    }

    public static Key getKey(KeyEvent event) {
        return event.key() == -1 ? Type.SCANCODE.getOrCreate(event.scancode()) : Type.KEYSYM.getOrCreate(event.key());
    }

    /** The key of that name (see Key.getName), or UNKNOWN. */
    public static Key getKey(String name) {
        for (Type type : new Type[] {Type.KEYSYM, Type.MOUSE}) {
            String prefix = type.prefix + ".";
            if (!name.startsWith(prefix)) {
                continue;
            }
            String rest = name.substring(prefix.length());
            int index = List.of("left", "right", "middle").indexOf(rest);
            if (type == Type.MOUSE && index >= 0) {
                return type.getOrCreate(index);
            }
            if (type == Type.KEYSYM && rest.length() == 1 && Character.isLetterOrDigit(rest.charAt(0))) {
                return type.getOrCreate(Character.toUpperCase(rest.charAt(0)));
            }
            try {
                return type.getOrCreate(Integer.parseInt(rest));
            } catch (NumberFormatException e) {
                return UNKNOWN;
            }
        }
        return UNKNOWN;
    }

    public static boolean isKeyDown(Window window, int key) {
        return HELD.contains(key);
    }

    /** Whether the keyboard key of that code is held down. */
    public static boolean isKeyDown(int key) {
        return HELD.contains(key);
    }

    /** What the window reports for a keyboard key: held down or not. */
    public static void setKeyHeld(int key, boolean held) {
        if (held) {
            HELD.add(key);
        } else {
            HELD.remove(key);
        }
    }

    public enum Type {
        KEYSYM("key.keyboard"), SCANCODE("scancode"), MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> keys = new HashMap<>();

        Type(String prefix) {
            this.prefix = prefix;
        }

        public synchronized Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, v -> new Key(this, v));
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        /** As options.txt names keys: key.keyboard.k, key.keyboard.5, key.mouse.right, else by code. */
        public String getName() {
            if (value == -1) {
                return "key.keyboard.unknown";
            }
            if (type == Type.KEYSYM && (value >= 'A' && value <= 'Z' || value >= '0' && value <= '9')) {
                return type.prefix + "." + Character.toLowerCase((char) value);
            }
            if (type == Type.MOUSE && value <= 2) {
                return type.prefix + "." + (value == 0 ? "left" : value == 1 ? "right" : "middle");
            }
            return type.prefix + "." + value;
        }

        public Component getDisplayName() {
            return Component.translatable(getName());
        }

        @Override
        public String toString() {
            return getName();
        }
    }
}
