/*
 * Builds the "convert" command literal. Running it bare converts packs through PackConvertor, and
 * the subcommand from UniversalConvertCommand is attached beneath it.
 */
package com.tacz.guns.command.sub;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.tacz.guns.resource.PackConvertor;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

public class ConvertCommand {
    private static final String CONVERT_NAME = "convert";

    public static LiteralArgumentBuilder<CommandSourceStack> get() {
        LiteralArgumentBuilder<CommandSourceStack> reload = Commands.literal(CONVERT_NAME);
        reload.executes(ConvertCommand::convert);
        reload.then(UniversalConvertCommand.get());
        return reload;
    }

    private static int convert(CommandContext<CommandSourceStack> commandContext) {
        // Conversion runs only on the client distribution; elsewhere the command does nothing yet
        // still returns 1.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            PackConvertor.convert(commandContext.getSource());
        }
        return 1;
    }
}
