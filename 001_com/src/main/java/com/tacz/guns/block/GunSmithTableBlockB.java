/*
 * Keeps the table's two halves together. Placement checks the cell beside the clicked one, and
 * onPlace then fills it with the head half. updateShape turns either half to air once the cell
 * towards its partner no longer holds the opposite half. The drop takes its id from the block
 * entity, and using a half opens that block entity as a menu on the server.
 */
package com.tacz.guns.block;

import com.mojang.serialization.MapCodec;
import com.tacz.guns.api.item.builder.BlockItemBuilder;
import com.tacz.guns.block.entity.GunSmithTableBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The two-block gun smith table: the foot half where it is placed and the head half beside it,
 * each with a block entity that keeps which workbench the table is. Each half goes when the other
 * does, and the broken half drops the table. Using either opens the table's menu.
 */
public class GunSmithTableBlockB extends BaseEntityBlock {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<BedPart> PART = BlockStateProperties.BED_PART;
    public static final MapCodec<GunSmithTableBlockB> CODEC = simpleCodec(GunSmithTableBlockB::new);

    public GunSmithTableBlockB(Properties properties) {
        // noOcclusion stops the table from hiding the faces of the blocks next to it; the default
        // state is a north-facing foot, which placement then turns.
        super(properties.noOcclusion());
        registerDefaultState(getStateDefinition().any().setValue(FACING, Direction.NORTH).setValue(PART, BedPart.FOOT));
    }

    /** From one half towards the other: the head stands to the right of the foot, seen from the front. */
    public static Direction getNeighbourDirection(BedPart part, Direction facing) {
        // For FACING north the head lies west of the foot and the foot east of the head, so the
        // two results always point at each other.
        return part == BedPart.FOOT ? facing.getCounterClockWise() : facing.getClockWise();
    }

    @Override
    protected MapCodec<GunSmithTableBlockB> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PART);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The table faces the placing player, opposite to the way they look.
        Direction facing = context.getHorizontalDirection().getOpposite();
        BlockPos head = context.getClickedPos().relative(getNeighbourDirection(BedPart.FOOT, facing));
        // Both cells must be free.
        return context.getLevel().getBlockState(head).isAir() ? defaultBlockState().setValue(FACING, facing) : null;
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // The head's own placement, and state changes of an existing table, skip this branch, so
        // setting the head cannot trigger another head.
        if (state.getValue(PART) == BedPart.FOOT && !oldState.is(this)) {
            BlockPos head = pos.relative(getNeighbourDirection(BedPart.FOOT, state.getValue(FACING)));
            // If that cell is no longer air, no head is placed and the foot stays alone.
            if (level.getBlockState(head).isAir()) {
                level.setBlock(head, state.setValue(PART, BedPart.HEAD), UPDATE_ALL);
            }
        }
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        BedPart part = state.getValue(PART);
        // Only an update from the partner's side counts. If that neighbour is not this block with
        // the other part, e.g. the head was broken and is now air, this half becomes air too, so
        // breaking one half removes both.
        if (direction == getNeighbourDirection(part, state.getValue(FACING))
                && !(neighborState.is(this) && neighborState.getValue(PART) != part)) {
            return Blocks.AIR.defaultBlockState();
        }
        return state;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GunSmithTableBlockEntity(pos, state);
    }

    /** The table item of the workbench the table is. */
    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder builder) {
        // The drop needs the table's block entity from the loot context and a block item for this
        // block; without either, the usual loot drops apply.
        if (builder.getOptionalParameter(LootContextParams.BLOCK_ENTITY) instanceof GunSmithTableBlockEntity table
                && asItem() instanceof BlockItem item) {
            return List.of(BlockItemBuilder.create(item).setId(table.getId()).build());
        }
        return super.getDrops(state, builder);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Without the table's block entity, the use falls through to other handling.
        if (!(level.getBlockEntity(pos) instanceof GunSmithTableBlockEntity table)) {
            return InteractionResult.PASS;
        }
        // The client only reports success; the menu is opened on the server.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.openMenu(table);
        }
        return InteractionResult.CONSUME;
    }
}
