/*
 * Builds a debug command that fills a grid of gun pegboards with gun items for load testing. get
 * registers a count from 1 to MAX_GUNS, then a same or different mode and an optional position,
 * and each branch calls generate. generate makes one stack per gun index in a fixed order and
 * checks every target position before placing anything. It then sets boards one by one, fills up
 * to four slots on each, and returns the number of guns placed, including a partial count if a
 * board fails.
 */
package com.tacz.guns.command.sub;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.builder.GunItemBuilder;
import com.tacz.guns.block.GunPegboardBlock;
import com.tacz.guns.block.entity.GunPegboardBlockEntity;
import com.tacz.guns.init.ModBlocks;
import com.tacz.guns.resource.index.CommonGunIndex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public final class PegboardStressCommand {
    private static final int MAX_GUNS = 16384;
    private static final int BOARDS_PER_ROW = 32;
    /**
     * Pegboard slot indices that receive guns, filled in this order; the array's length of four
     * sets how many guns each board holds.
     */
    private static final int[] DISPLAY_SLOTS = new int[]{1, 3, 9, 11};
    private static final String COUNT = "count";
    private static final String POS = "pos";

    private PegboardStressCommand() {
    }

    public static LiteralArgumentBuilder<CommandSourceStack> get() {
        LiteralArgumentBuilder<CommandSourceStack> pegboard = Commands.m_82127_("pegboard");
        RequiredArgumentBuilder<CommandSourceStack, Integer> count = Commands.m_82129_(COUNT,
                IntegerArgumentType.integer(1, MAX_GUNS));
        // Builds identical same and different subtrees under count, each runnable with or without
        // a trailing position.
        for (boolean same : new boolean[]{true, false}) {
            LiteralArgumentBuilder<CommandSourceStack> mode = Commands.m_82127_(same ? "same" : "different");
            mode.executes(context -> generate(context, same, false));
            mode.then(Commands.m_82129_(POS, BlockPosArgument.m_118239_())
                    .executes(context -> generate(context, same, true)));
            count.then(mode);
        }
        return pegboard.then(count);
    }

    private static int generate(CommandContext<CommandSourceStack> context, boolean same, boolean hasPos)
            throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        ServerLevel level = source.m_81372_();
        int requested = IntegerArgumentType.getInteger(context, COUNT);
        // Sorting by the index's sort value and then by id text gives a stable order, so different
        // mode cycles guns the same way on each run; stacks for which m_41619_ is true are
        // dropped.
        List<ItemStack> guns = TimelessAPI.getAllCommonGunIndex().stream()
                .sorted(Comparator.comparingInt((Map.Entry<ResourceLocation, CommonGunIndex> entry) -> entry.getValue().getSort())
                        .thenComparing(entry -> entry.getKey().toString()))
                .map(entry -> GunItemBuilder.create()
                        .setId(entry.getKey())
                        .setFireMode(entry.getValue().getGunData().getFireModeSet().get(0))
                        .build())
                .filter(stack -> !stack.m_41619_())
                .toList();
        if (guns.isEmpty()) {
            source.m_81352_(Component.m_237115_("commands.tacz.debug.pegboard.no_guns"));
            return 0;
        }

        // Ceiling division by the four slots: 10 guns need (10 + 3) / 4 = 3 boards.
        int boardCount = (requested + DISPLAY_SLOTS.length - 1) / DISPLAY_SLOTS.length;
        int columns = Math.min(BOARDS_PER_ROW, boardCount);
        Direction forward = Direction.m_122364_(source.m_81376_().f_82471_);
        Direction right = forward.m_122427_();
        Direction facing = forward.m_122424_();
        // Without a position, the rows are centred a few blocks in front of the source
        BlockPos origin = hasPos ? BlockPosArgument.m_264582_(context, POS)
                : BlockPos.m_274446_(source.m_81371_()).m_5484_(forward, 4).m_7494_()
                .m_5484_(right, -(columns - 1) / 2);

        List<BlockPos> positions = new ArrayList<>(boardCount);
        for (int i = 0; i < boardCount; i++) {
            // Boards fill one row of columns along right, then wrap upward one block per row; with
            // 40 boards and 32 columns, board 35 sits 3 to the right and 1 up.
            BlockPos pos = origin.m_5484_(right, i % columns).m_6630_(i / columns);
            // All positions are checked before any block is set, so one blocked spot aborts the
            // command with nothing placed.
            if (pos.m_123342_() < level.m_141937_() || pos.m_123342_() >= level.m_151558_()
                    || !level.m_46749_(pos) || !level.m_8055_(pos).m_60795_()) {
                source.m_81352_(Component.m_237110_("commands.tacz.debug.pegboard.blocked", pos.m_123344_()));
                return 0;
            }
            positions.add(pos);
        }

        BlockState state = ModBlocks.GUN_PEGBOARD.get().m_49966_().m_61124_(GunPegboardBlock.FACING, facing);
        int placed = 0;
        for (int board = 0; board < boardCount; board++) {
            BlockPos pos = positions.get(board);
            if (!level.m_7731_(pos, state, 2)
                    || !(level.m_7702_(pos) instanceof GunPegboardBlockEntity pegboard)) {
                source.m_81352_(Component.m_237110_("commands.tacz.debug.pegboard.failed", placed, pos.m_123344_()));
                return placed;
            }

            // The last board takes only the remainder: 10 guns fill 4, 4, then 2 slots.
            int slots = Math.min(DISPLAY_SLOTS.length, requested - placed);
            Map<Integer, ItemStack> contents = new LinkedHashMap<>(slots);
            for (int slot = 0; slot < slots; slot++) {
                // In different mode the gun index continues across boards and wraps at the list
                // size; with 3 guns, the second board's first slot gets guns.get(4 % 3), which is
                // index 1.
                contents.put(DISPLAY_SLOTS[slot], guns.get(same ? 0 : (placed + slot) % guns.size()));
            }
            if (!pegboard.setItems(contents)) {
                source.m_81352_(Component.m_237110_("commands.tacz.debug.pegboard.failed", placed, pos.m_123344_()));
                return placed;
            }
            placed += slots;
        }

        // Different mode places at most one of each gun per cycle, so the distinct count is the
        // smaller of requested and available.
        int distinct = same ? 1 : Math.min(requested, guns.size());
        // Copied to a local that is never reassigned, because placed changes in the loop and the
        // lambda below can only capture effectively final variables.
        int placedCount = placed;
        source.m_288197_(() -> Component.m_237110_("commands.tacz.debug.pegboard.success",
                placedCount, boardCount, distinct, origin.m_123344_()), false);
        return placed;
    }
}
