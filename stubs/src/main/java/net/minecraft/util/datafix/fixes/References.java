// Stand-in for Minecraft's References: the kinds of data the game's fixers upgrade (the ones the project names).
package net.minecraft.util.datafix.fixes;

import com.mojang.datafixers.DSL;

public final class References {
    public static final DSL.TypeReference ITEM_STACK = () -> "item_stack";

    private References() {
    }
}
