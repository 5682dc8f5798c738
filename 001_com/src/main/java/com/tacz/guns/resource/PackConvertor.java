package com.tacz.guns.resource;

import net.minecraft.commands.CommandSourceStack;

/** The default conversion of the bare /tacz convert: every gun pack in tacz/ is checked. */
public final class PackConvertor {
    private PackConvertor() {
    }

    public static void convert(CommandSourceStack source) {
        source.getServer().getCommands().performPrefixedCommand(source, "tacz convert universal all");
    }
}
