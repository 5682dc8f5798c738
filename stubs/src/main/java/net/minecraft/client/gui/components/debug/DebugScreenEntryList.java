// Stand-in for Minecraft's DebugScreenEntryList: which debug views are on (none is turned on here).
package net.minecraft.client.gui.components.debug;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.Identifier;

public class DebugScreenEntryList {
    private final Set<Identifier> enabled = new HashSet<>();

    public boolean isCurrentlyEnabled(Identifier entry) {
        return enabled.contains(entry);
    }
}
