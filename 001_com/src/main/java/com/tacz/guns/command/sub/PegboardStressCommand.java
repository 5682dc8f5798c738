/*
 * Debug command that fills a wall of gun pegboards for stress testing. It builds one gun stack per
 * common gun index, in pack then sort order, and validates every target position before placing
 * anything. It then places the boards and fills four display slots on each. The count argument
 * branches into same mode, which repeats the first gun, and different mode, which cycles through
 * the list; an optional position replaces the default spot in front of the caller.
 */
package com.tacz.guns.command.sub;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.builder.GunItemBuilder;
import com.tacz.guns.block.GunPegboardBlock;
import com.tacz.guns.block.entity.GunPegboardBlockEntity;
import com.tacz.guns.init.ModBlocks;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.util.ContentPackOrder;

import java.util.ArrayList;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;

public final class PegboardStressCommand {
    /**
     * Upper bound of the count argument: 16384 guns, which at four per board is up to 4096 boards.
     */
    private static final int MAX_GUNS = 2048 * 8;
    /** Boards placed side by side before stacking the next row above. */
    private static final int BOARDS_PER_ROW = 32;
    /** Pegboard slots used to display guns. */
    private static final int[] DISPLAY_SLOTS = {1, 3, 9, 11};
    private static final String COUNT = "count";
    private static final String POS = "pos";

    private PegboardStressCommand() {
    }

    public static LiteralArgumentBuilder<CommandSourceStack> get() {
        var pegboard = Commands.<CommandSourceStack>literal("pegboard");
        var count = Commands.argument(COUNT, IntegerArgumentType.integer(1, MAX_GUNS));

        // Both modes hang off the one count node, giving the syntax pegboard <count>
        // same|different [pos].
        for (boolean same : new boolean[]{true, false}) {
            var mode = Commands.<CommandSourceStack>literal(same ? "same" : "different");
            mode.executes(context -> generate(context, same, false));
            mode.then(Commands.argument(POS, BlockPosArgument.blockPos())
                    .executes(context -> generate(context, same, true)));
            count.then(mode);
        }
        return pegboard.then(count);
    }

    private static int generate(CommandContext<CommandSourceStack> context, boolean same, boolean hasPos)
            throws CommandSyntaxException {
        var source = context.getSource();
        var level = source.getLevel();
        int requested = IntegerArgumentType.getInteger(context, COUNT);

        // Each gun is built with the first fire mode in its set, and entries whose build yields an
        // empty stack are dropped before the list is used.
        var guns = TimelessAPI.getAllCommonGunIndex().stream()
                .sorted(ContentPackOrder.byPackThenSort(CommonGunIndex::getSort))
                .map(entry -> GunItemBuilder.create()
                        .setId(entry.getKey())
                        .setFireMode(entry.getValue().getGunData().getFireModeSet().getFirst())
                        .build())
                .filter(stack -> !stack.isEmpty())
                .toList();
        if (guns.isEmpty()) {
            source.sendFailure(Component.translatable("commands.tacz.debug.pegboard.no_guns"));
            return 0;
        }

        // Ceiling division by the four slots, so 10 guns need (10 + 3) / 4 = 3 boards. At 32 per
        // row, 40 boards form one full row of 32 with 8 more above it.
        int boardCount = (requested + DISPLAY_SLOTS.length - 1) / DISPLAY_SLOTS.length;
        int columns = Math.min(BOARDS_PER_ROW, boardCount);
        // The row runs to the caller's right, and each board faces opposite the caller's look
        // direction, toward the caller.
        var horizontal = Direction.fromYRot(source.getRotation().y);
        var right = horizontal.getClockWise();
        var wallFacing = horizontal.getOpposite();
        // Without a position, the row starts four blocks ahead and one up and is shifted left by
        // half its width; with 5 columns, -(5 - 1) / 2 = -2 moves it two blocks left.
        var origin = hasPos
                ? BlockPosArgument.getBlockPos(context, POS)
                : BlockPos.containing(source.getPosition())
                        .relative(horizontal, 4)
                        .above()
                        .relative(right, -(columns - 1) / 2);
        var positions = new ArrayList<BlockPos>(boardCount);
        // Every position is checked first, so a blocked, unloaded, out-of-height or out-of-border
        // spot aborts before any block is changed.
        for (int index = 0; index < boardCount; index++) {
            var target = origin
                    .relative(right, index % columns)
                    .above(index / columns);
            if (level.isOutsideBuildHeight(target)
                    || !level.getWorldBorder().isWithinBounds(target)
                    || !level.hasChunkAt(target)
                    || !level.getBlockState(target).isAir()) {
                source.sendFailure(Component.translatable(
                        "commands.tacz.debug.pegboard.blocked", target.toShortString()));
                return 0;
            }
            positions.add(target);
        }

        var state = ModBlocks.GUN_PEGBOARD.defaultBlockState().setValue(GunPegboardBlock.FACING, wallFacing);
        int placed = 0;
        for (int boardIndex = 0; boardIndex < boardCount; boardIndex++) {
            var target = positions.get(boardIndex);

            // A failed placement or a missing pegboard block entity stops the run and returns the
            // number of guns placed so far.
            if (!level.setBlock(target, state, Block.UPDATE_CLIENTS)
                    || !(level.getBlockEntity(target) instanceof GunPegboardBlockEntity pegboard)) {
                source.sendFailure(Component.translatable(
                        "commands.tacz.debug.pegboard.failed", placed, target.toShortString()));
                return placed;
            }

            // The last board may be partial: 10 guns fill 4, 4 and then 2 slots.
            int thisBoard = Math.min(DISPLAY_SLOTS.length, requested - placed);
            for (int slot = 0; slot < thisBoard; slot++) {
                // In different mode the index continues across boards and wraps, so with 3 guns
                // the slots take guns 0, 1, 2, 0 and so on.
                var gun = guns.get(same ? 0 : (placed + slot) % guns.size());
                if (!pegboard.setItem(DISPLAY_SLOTS[slot], gun)) {
                    source.sendFailure(Component.translatable(
                            "commands.tacz.debug.pegboard.failed", placed + slot, target.toShortString()));
                    return placed + slot;
                }
            }
            placed += thisBoard;
        }

        // Reports 1 distinct gun in same mode, otherwise the smaller of the count and the list
        // size.
        int distinct = same ? 1 : Math.min(requested, guns.size());
        int placedCount = placed;
        source.sendSuccess(
                () -> Component.translatable("commands.tacz.debug.pegboard.success",
                        placedCount, boardCount, distinct, origin.toShortString()),
                false);
        return placed;
    }
}
