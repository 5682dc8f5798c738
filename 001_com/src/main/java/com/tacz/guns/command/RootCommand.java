/*
 * Builds the /tacz command tree and registers it with the dispatcher. The permission check sits on
 * the root literal, so the convert sub-command and the pegboard stress command under debug are
 * reachable only through a source at gamemaster level.
 */
package com.tacz.guns.command;

import com.mojang.brigadier.CommandDispatcher;
import com.tacz.guns.command.sub.ConvertCommand;
import com.tacz.guns.command.sub.PegboardStressCommand;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

/** The /tacz command: its sub-commands write files and place blocks, so it is for game masters. */
public final class RootCommand {
    private static final String ROOT_NAME = "tacz";
    private static final String DEBUG_NAME = "debug";

    private RootCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        var root = Commands.literal(ROOT_NAME)
                .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS));
        root.then(ConvertCommand.get());
        root.then(Commands.literal(DEBUG_NAME).then(PegboardStressCommand.get()));
        dispatcher.register(root);
    }
}
