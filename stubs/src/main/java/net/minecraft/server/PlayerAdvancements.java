// Stand-in for Minecraft's PlayerAdvancements: the criteria a player has been awarded.
package net.minecraft.server;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.Identifier;

public class PlayerAdvancements {
    private final Set<String> awarded = new HashSet<>();

    public boolean award(Identifier advancement, String criterion) {
        return awarded.add(advancement + "#" + criterion);
    }

    public boolean isAwarded(Identifier advancement, String criterion) {
        return awarded.contains(advancement + "#" + criterion);
    }
}
