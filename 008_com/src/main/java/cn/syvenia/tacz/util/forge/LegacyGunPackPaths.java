/*
 * Converts data-pack directory paths between the older plural root names and the current singular
 * ones, in either direction, and keeps everything after the root. For example,
 * modern("tags/items/guns.json") gives "tags/item/guns.json". Both methods return null when no
 * root matches.
 */
package cn.syvenia.tacz.util.forge;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public final class LegacyGunPackPaths {
    private static final Map<String, String> OLD_TO_CURRENT = Map.of(
            "loot_tables", "loot_table",
            "advancements", "advancement",
            "tags/blocks", "tags/block",
            "tags/items", "tags/item",
            "tags/entity_types", "tags/entity_type",
            "tags/fluids", "tags/fluid",
            "tags/game_events", "tags/game_event");

    private LegacyGunPackPaths() {
    }

    public static @Nullable String legacy(String current) {
        for (Map.Entry<String, String> entry : OLD_TO_CURRENT.entrySet()) {
            if (matches(current, entry.getValue())) {
                return entry.getKey() + current.substring(entry.getValue().length());
            }
        }
        return null;
    }

    public static @Nullable String modern(String legacy) {
        for (Map.Entry<String, String> entry : OLD_TO_CURRENT.entrySet()) {
            if (matches(legacy, entry.getKey())) {
                return entry.getValue() + legacy.substring(entry.getKey().length());
            }
        }
        return null;
    }

    private static boolean matches(String path, String root) {
        // The match must end at a segment boundary, so "tags/itemsx" or "loot_tables_old" never
        // matches; because of this, at most one entry can match any path, whatever the map's
        // iteration order.
        return path.equals(root) || path.startsWith(root + "/");
    }
}
