// Stand-in for Minecraft's chat Component: literal and translatable text. No language files are
// loaded, so a translatable text reads as its fallback, or as its key followed by its arguments.
package net.minecraft.network.chat;

import java.util.Arrays;

public interface Component {
    String getString();

    /** The text as one laid-out line. */
    default net.minecraft.util.FormattedCharSequence getVisualOrderText() {
        return new net.minecraft.util.FormattedCharSequence(getString());
    }

    MutableComponent copy();

    static MutableComponent empty() {
        return new MutableComponent("", null, null, new Object[0]);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, null, args);
    }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return new MutableComponent(null, key, fallback, args);
    }

    /** The text of a translatable component when no language is loaded. */
    static String untranslated(String key, String fallback, Object[] args) {
        if (fallback != null) {
            return fallback;
        }
        if (args.length == 0) {
            return key;
        }
        return key + Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : String.valueOf(a))
                .reduce(new StringBuilder(), (sb, a) -> sb.append(sb.isEmpty() ? " [" : ", ").append(a), StringBuilder::append)
                + "]";
    }
}
