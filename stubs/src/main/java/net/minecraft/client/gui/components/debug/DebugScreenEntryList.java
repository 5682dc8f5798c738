// Stand-in for Minecraft's DebugScreenEntryList: which debug views are on (F3+B turns on the hitboxes).
package net.minecraft.client.gui.components.debug;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.Identifier;

public class DebugScreenEntryList {
    private final Set<Identifier> enabled = new HashSet<>();

    public boolean isCurrentlyEnabled(Identifier entry) {
        return enabled.contains(entry);
    }

    public boolean toggleStatus(Identifier entry) {
        if (!enabled.remove(entry)) {
            enabled.add(entry);
        }
        return enabled.contains(entry);
    }
}
