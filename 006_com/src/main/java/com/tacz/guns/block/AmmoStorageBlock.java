/*
 * Defines a horizontally facing storage block whose block entity holds ammo, with a capacity in
 * stacks fixed per instance and written by the codec. Using it with an ammo box refills the box
 * from storage, or empties the box into storage while sneaking. Using it with an empty hand opens
 * the block entity's menu on the server. onSneakUseAmmoBox is a separate entry point that forwards
 * sneak-use to useItemOn. Breaking the block keeps the block entity's saved data on the dropped
 * item, and comparators read their signal from the block entity.
 */
package com.tacz.guns.block;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.tacz.guns.api.DefaultAssets;
import com.tacz.guns.api.item.IAmmoBox;
import com.tacz.guns.block.entity.AmmoStorageBlockEntity;
import com.tacz.guns.config.sync.SyncConfig;
import com.tacz.guns.init.ModBlocks;
import com.tacz.guns.util.AmmoStorageHelper;
import com.tacz.guns.util.AmmoStorageInteractionHelper;

import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class AmmoStorageBlock extends BaseEntityBlock {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Rebuilds the block from its properties plus the "capacity_stacks" field, which is read back
     * through getCapacityStacks, so decoding always goes through the two-argument constructor.
     */
    public static final MapCodec<AmmoStorageBlock> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(propertiesCodec(),
            Codec.INT.fieldOf("capacity_stacks").forGetter(AmmoStorageBlock::getCapacityStacks)).apply(instance, AmmoStorageBlock::new));
    /**
     * Capacity tiers in stacks, where each tier doubles the one before it (216, 432, 864).
     */
    public static final int IRON_CAPACITY_STACKS = 216;
    public static final int GOLD_CAPACITY_STACKS = 432;
    public static final int DIAMOND_CAPACITY_STACKS = 864;

    private final int capacityStacks;

    /**
     * Uses the iron tier when no capacity is given.
     */
    public AmmoStorageBlock(BlockBehaviour.Properties properties) {
        this(properties, IRON_CAPACITY_STACKS);
    }

    public AmmoStorageBlock(BlockBehaviour.Properties properties, int capacityStacks) {
        // The given properties are extended here, so every instance is metal-coloured and
        // metal-sounding with strength 2.0, and pistons break it instead of moving it.
        super(properties
                .mapColor(MapColor.METAL)
                .sound(SoundType.METAL)
                .strength(2.0F)
                .noOcclusion()
                .pushReaction(PushReaction.DESTROY));
        this.capacityStacks = capacityStacks;
        // Facing is the only state property, and it defaults to north.
        this.registerDefaultState(this.getStateDefinition().any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<AmmoStorageBlock> codec() {
        return CODEC;
    }

    public int getCapacityStacks() {
        return capacityStacks;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AmmoStorageBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Takes the opposite of the placer's horizontal direction, so the front faces the player
        // who placed it.
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected InteractionResult useItemOn(ItemStack held, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        // Without the expected block entity there is nothing to fill or empty, so PASS lets other
        // handling run.
        if (!(blockEntity instanceof AmmoStorageBlockEntity storage)) {
            return InteractionResult.PASS;
        }
        if (held.getItem() instanceof IAmmoBox) {
            // The client only reports success, and all changes to storage and the box happen on
            // the server.
            if (level.isClientSide()) {
                return InteractionResult.SUCCESS;
            }
            IAmmoBox ammoBox = (IAmmoBox) held.getItem();
            // Sneaking empties the box into the storage, otherwise the box is refilled from it
            if (player.isShiftKeyDown()) {
                return AmmoStorageInteractionHelper.unloadAmmoBox(storage, held, ammoBox, player);
            }
            return fillAmmoBox(storage, held, ammoBox, player);
        }
        // Any other held item falls through to the empty-hand path, which opens the menu.
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    /**
     * Sneaking with an item in hand skips the block's use, so a sneak-use with an ammo box reaches
     * useItemOn through Fabric's use-block callback, which runs before that check.
     */
    public static InteractionResult onSneakUseAmmoBox(Player player, Level level, InteractionHand hand, BlockHitResult hit) {
        BlockState state = level.getBlockState(hit.getBlockPos());
        ItemStack held = player.getItemInHand(hand);
        // All four checks must hold, and anything else returns PASS so normal use handling
        // continues.
        if (player.isShiftKeyDown() && !player.isSpectator() && state.getBlock() instanceof AmmoStorageBlock block && held.getItem() instanceof IAmmoBox) {
            return block.useItemOn(held, state, level, hit.getBlockPos(), player, hand, hit);
        }
        return InteractionResult.PASS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Gives PASS on a missing block entity before the side check, so neither side claims the
        // interaction.
        if (!(level.getBlockEntity(pos) instanceof AmmoStorageBlockEntity storage)) {
            return InteractionResult.PASS;
        }
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // Only a server player can open the menu, but CONSUME is returned either way.
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.openMenu(storage);
        }
        return InteractionResult.CONSUME;
    }

    /**
     * Fills the box up to its computed maximum by extracting the missing amount of the box's own
     * ammo type from storage. Every outcome returns CONSUME, including the refusal cases.
     */
    private InteractionResult fillAmmoBox(AmmoStorageBlockEntity storage, ItemStack boxStack, IAmmoBox ammoBox, Player player) {
        Identifier ammoId = ammoBox.getAmmoId(boxStack);
        // A box with no ammo type set cannot say which ammo to extract, so the player gets a
        // message instead.
        if (ammoId.equals(DefaultAssets.EMPTY_AMMO_ID)) {
            player.sendOverlayMessage(Component.translatable("message.tacz.ammo_storage.ammo_box_empty"));
            return InteractionResult.CONSUME;
        }
        int current = ammoBox.getAmmoCount(boxStack);
        int levelMultiplier = ammoBox.getAmmoLevel(boxStack) + 1;
        // Maximum is the stack size of one ammo item times the configured box stack size times
        // (level + 1). For example, a stack size of 60, a config value of 3 and level 0 give 60 ×
        // 3 × 1 = 180, so a box holding 50 needs 130.
        int max = AmmoStorageHelper.getStackSize(AmmoStorageHelper.createAmmoStack(ammoId, 1)) * SyncConfig.AMMO_BOX_STACK_SIZE.get() * levelMultiplier;
        int need = Math.max(0, max - current);
        // A full box or an overfull box (need clamped to 0) consumes the click without touching
        // storage.
        if (need <= 0) {
            return InteractionResult.CONSUME;
        }
        // Storage may hand back fewer than need, and the box count is raised only by what actually
        // came back.
        ItemStack extracted = storage.extractAmmo(ammoId, need, false);
        if (extracted.isEmpty()) {
            player.sendOverlayMessage(Component.translatable("message.tacz.ammo_storage.no_ammo_box_stock"));
            return InteractionResult.CONSUME;
        }
        ammoBox.setAmmoCount(boxStack, current + extracted.getCount());
        player.sendOverlayMessage(Component.translatable("message.tacz.ammo_storage.picked", extracted.getHoverName(), extracted.getCount()));
        // The sound is played with a null player argument at the player's position.
        player.level().playSound(null, player.blockPosition(), SoundEvents.BUNDLE_INSERT, SoundSource.PLAYERS, 0.8F, 1.0F);
        return InteractionResult.CONSUME;
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder builder) {
        // Always drops exactly one item of this block, whatever else the loot table holds. Block
        // entity data is attached only when the saved tag is non-empty, so an empty storage drops
        // a plain item.
        BlockEntity blockEntity = builder.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
        ItemStack stack = new ItemStack(state.getBlock());
        if (blockEntity instanceof AmmoStorageBlockEntity storage) {
            CompoundTag tag = storage.saveWithoutMetadata();
            if (!tag.isEmpty()) {
                stack.set(DataComponents.BLOCK_ENTITY_DATA, TypedEntityData.of(ModBlocks.AMMO_STORAGE_BE, tag));
            }
        }
        return Collections.singletonList(stack);
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos, Direction direction) {
        // Returns 0 when the block entity is missing. Otherwise the strength comes wholly from the
        // block entity.
        BlockEntity blockEntity = level.getBlockEntity(pos);
        return blockEntity instanceof AmmoStorageBlockEntity storage ? storage.getComparatorSignal() : 0;
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // Rendered with its normal block model.
        return RenderShape.MODEL;
    }
}
