package com.tacz.guns.config.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;

/** The head boxes configured per entity type, relative to the entity's position. */
public final class HeadShotAABBConfigRead {
    /** An entry such as {@code minecraft:zombie [-0.3, 1.5, -0.3, 0.3, 2.0, 0.3]}. */
    private static final Pattern ENTRY = Pattern.compile("\\s*(\\S+)\\s*\\[(.*)]\\s*");
    private static volatile Map<Identifier, AABB> boxes = Map.of();

    private HeadShotAABBConfigRead() {
    }

    /** Reads the entries; one that is not an entity id with six numbers is skipped. */
    public static void init(List<? extends String> entries) {
        Map<Identifier, AABB> read = new HashMap<>();
        for (String entry : entries) {
            Matcher m = ENTRY.matcher(entry);
            Identifier id = m.matches() ? Identifier.tryParse(m.group(1)) : null;
            String[] numbers = id == null ? new String[0] : m.group(2).split(",");
            if (numbers.length != 6) {
                continue;
            }
            try {
                double[] v = new double[6];
                for (int i = 0; i < 6; i++) {
                    v[i] = Double.parseDouble(numbers[i].trim());
                }
                read.put(id, new AABB(v[0], v[1], v[2], v[3], v[4], v[5]));
            } catch (NumberFormatException ignored) {
                // not six numbers: skipped
            }
        }
        boxes = Map.copyOf(read);
    }

    /** The configured head box of the entity type, or null when it has none. */
    @Nullable
    public static AABB getAABB(Identifier entityId) {
        return boxes.get(entityId);
    }
}
