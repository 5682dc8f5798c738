// Stand-in for Minecraft's Coordinates: a position typed in a command, maybe relative ("~") to
// where the command runs.
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

public interface Coordinates {
    BlockPos getBlockPos(CommandSourceStack source);
}
