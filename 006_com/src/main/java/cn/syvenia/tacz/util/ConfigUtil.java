/*
 * Static helpers for declaring list config entries on a Forge config builder. A dotted path string
 * is split into its parts, and the call is passed on to the builder's defineListAllowEmpty.
 */
package cn.syvenia.tacz.util;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.function.Predicate;

import net.minecraftforge.common.ForgeConfigSpec;

public class ConfigUtil {
    private ConfigUtil() {
    }

    /**
     * Splits on each literal dot. For example, "client.gun.limits" becomes ["client", "gun",
     * "limits"].
     */
    private static final Splitter DOT_SPLITTER = Splitter.on(".");

    private static List<String> split(String path) {
        return Lists.newArrayList(DOT_SPLITTER.split(path));
    }

    /**
     * @see ForgeConfigSpec.Builder#defineList
     */
    public static <T> ForgeConfigSpec.ConfigValue<List<? extends T>> defineListAllowEmpty(ForgeConfigSpec.Builder builder, String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
        return defineListAllowEmpty(builder, split(path), defaultValue, elementValidator);
    }

    public static <T> ForgeConfigSpec.ConfigValue<List<? extends T>> defineListAllowEmpty(ForgeConfigSpec.Builder builder, List<String> path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
        // The default value is wrapped in a supplier that returns the same list instance each time
        // it is called.
        return builder.defineListAllowEmpty(path, () -> defaultValue, elementValidator);
    }
}
