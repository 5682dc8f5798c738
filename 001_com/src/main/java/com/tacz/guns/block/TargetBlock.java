/*
 * Defines a shooting target that faces one of four horizontal directions and has a block entity.
 * The facing is chosen at placement to point back toward the placer. On the server, the placing
 * player's name is written into the block entity. A static handler for ammo hits fires the
 * target-hit criterion with the distance from the shooter's eyes to the impact point. It does so
 * only when the shooter is a server player and the block is this class or a subclass.
 */
package com.tacz.guns.block;

import com.mojang.serialization.MapCodec;
import com.tacz.guns.advancement.TargetHitTrigger;
import com.tacz.guns.api.event.server.AmmoHitBlockEvent;
import com.tacz.guns.block.entity.TargetBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;

import org.jetbrains.annotations.Nullable;

/** A shooting target, facing the player who placed it; its block entity keeps its owner. */
public class TargetBlock extends BaseEntityBlock {
    /**
     * Horizontal facing only, so the state holds one of north, south, east or west.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final MapCodec<TargetBlock> CODEC = simpleCodec(TargetBlock::new);

    public TargetBlock(Properties properties) {
        // noOcclusion keeps the block from hiding the faces of neighbouring blocks.
        super(properties.noOcclusion());
        // The default state must set FACING because createBlockStateDefinition registers it;
        // placement then overrides it.
        registerDefaultState(getStateDefinition().any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends TargetBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Example: a player looking north gets NORTH from the context, whose opposite is SOUTH, so
        // the target's front turns toward the player.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TargetBlockEntity(pos, state);
    }

    /** A player's bullet struck a target: the player's target-hit criteria are tested with the shot's distance. */
    public static void onAmmoHitBlock(AmmoHitBlockEvent event) {
        // The statue extends this class and passes the check too. A bullet whose owner is not a
        // server player triggers nothing.
        if (event.getState().getBlock() instanceof TargetBlock && event.getAmmo().getOwner() instanceof ServerPlayer player) {
            // Distance is in blocks. For example, eyes at (0, 1.62, 0) and a hit at (0, 1.62, 30)
            // pass 30.
            TargetHitTrigger.INSTANCE.trigger(player, player.getEyePosition().distanceTo(event.getHitResult().getLocation()));
        }
    }

    /** The player who places a target is its owner. */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // Server only, players only. A statue's entity is not a TargetBlockEntity, so statues
        // never get an owner.
        if (!level.isClientSide() && placer instanceof Player player && level.getBlockEntity(pos) instanceof TargetBlockEntity target) {
            // setOwner also pushes the new name out to clients.
            target.setOwner(player.getName().getString());
        }
    }
}
