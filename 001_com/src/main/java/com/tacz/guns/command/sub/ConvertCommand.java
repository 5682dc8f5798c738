/*
 * Builds the convert command node: its bare form runs the pack convertor, and its universal child
 * is supplied by UniversalConvertCommand.
 */
package com.tacz.guns.command.sub;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.tacz.guns.resource.PackConvertor;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

public class ConvertCommand {
    private static final String CONVERT_NAME = "convert";

    public static LiteralArgumentBuilder<CommandSourceStack> get() {
        var command = Commands.literal(CONVERT_NAME);
        command.executes(ConvertCommand::convert);
        command.then(UniversalConvertCommand.get());
        return command;
    }

    private static int convert(CommandContext<CommandSourceStack> context) {
        // The bare command converts only when the loader reports a client environment; elsewhere
        // it does nothing but still returns 1.
        if (FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT) {
            PackConvertor.convert(context.getSource());
        }
        return 1;
    }
}
