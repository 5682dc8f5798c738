// Stand-in for Minecraft's BlockPosArgument: "x y z", each a whole number or "~" plus an offset
// from the source's block; the position must be loaded.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

public final class BlockPosArgument implements ArgumentType<Coordinates> {
    private static final SimpleCommandExceptionType NOT_LOADED = new SimpleCommandExceptionType(new LiteralMessage("That position is not loaded"));

    private BlockPosArgument() {
    }

    public static BlockPosArgument blockPos() {
        return new BlockPosArgument();
    }

    public static BlockPos getBlockPos(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        BlockPos pos = context.getArgument(name, Coordinates.class).getBlockPos(context.getSource());
        // Unlike the game's getBlockPos, which returns the position unchecked, this stub throws
        // when its chunk is not loaded.
        if (!context.getSource().getLevel().hasChunkAt(pos)) {
            throw NOT_LOADED.create();
        }
        return pos;
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        int[] values = new int[3];
        boolean[] relative = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                reader.expect(' ');
            }
            // Only whole numbers and "~" offsets are read; the game also accepts "^" local
            // coordinates, which fail here when the number is read.
            relative[i] = reader.canRead() && reader.peek() == '~';
            if (relative[i]) {
                reader.skip();
            }
            values[i] = relative[i] && (!reader.canRead() || reader.peek() == ' ') ? 0 : reader.readInt();
        }
        return source -> {
            BlockPos base = BlockPos.containing(source.getPosition());
            return new BlockPos(values[0] + (relative[0] ? base.getX() : 0), values[1] + (relative[1] ? base.getY() : 0),
                    values[2] + (relative[2] ? base.getZ() : 0));
        };
    }
}
