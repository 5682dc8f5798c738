package com.tacz.guns.init;

import com.tacz.guns.command.RootCommand;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

public final class CommandRegistry {

    /**
     * Command-registration entry point.
     * Subscribes to {@link CommandRegistrationCallback#EVENT} and registers {@link RootCommand}.
     */
    public static void onServerStaring() {
        // This only subscribes a listener; RootCommand is added to whichever dispatcher each
        // callback delivers.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment)
                -> RootCommand.register(dispatcher));
    }
}
