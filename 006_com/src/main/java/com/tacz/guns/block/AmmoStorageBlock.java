package com.tacz.guns.block;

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
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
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
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

public class AmmoStorageBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    /**
     * Capacities are counted in stacks; each tier doubles the one before it.
     */
    public static final int IRON_CAPACITY_STACKS = 216;
    public static final int GOLD_CAPACITY_STACKS = 432;
    public static final int DIAMOND_CAPACITY_STACKS = 864;

    private final int capacityStacks;

    public AmmoStorageBlock() {
        this(IRON_CAPACITY_STACKS);
    }

    public AmmoStorageBlock(int capacityStacks) {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283906_)
                .m_60918_(SoundType.f_56743_)
                .m_60978_(2.0F)
                .m_60988_());
        this.capacityStacks = capacityStacks;
        // Every state defaults to facing north until placement sets it.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    public int getCapacityStacks() {
        return capacityStacks;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new AmmoStorageBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The block faces opposite to the placer's horizontal direction, i.e. toward the player.
        return this.m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (!(blockEntity instanceof AmmoStorageBlockEntity storage)) {
            return InteractionResult.PASS;
        }
        ItemStack held = player.m_21120_(hand);
        if (held.m_41720_() instanceof IAmmoBox) {
            // The client reports success without touching the storage; the transfer itself only
            // runs on the server.
            if (level.m_5776_()) {
                return InteractionResult.SUCCESS;
            }
            IAmmoBox ammoBox = (IAmmoBox) held.m_41720_();
            // Sneaking empties the box into the storage, otherwise the box is refilled from it
            if (player.m_6144_()) {
                return AmmoStorageInteractionHelper.unloadAmmoBox(storage, held, ammoBox, player);
            }
            return fillAmmoBox(storage, held, ammoBox, player);
        }
        if (level.m_5776_()) {
            return InteractionResult.SUCCESS;
        }
        // The menu is opened from the server, and only for a server player.
        if (player instanceof ServerPlayer serverPlayer) {
            NetworkHooks.openScreen(serverPlayer, storage);
        }
        return InteractionResult.CONSUME;
    }

    private InteractionResult fillAmmoBox(AmmoStorageBlockEntity storage, ItemStack boxStack, IAmmoBox ammoBox, Player player) {
        ResourceLocation ammoId = ammoBox.getAmmoId(boxStack);
        // A box with no ammo type cannot be refilled, since there is no id to draw from the
        // storage.
        if (ammoId.equals(DefaultAssets.EMPTY_AMMO_ID)) {
            player.m_5661_(Component.m_237115_("message.tacz.ammo_storage.ammo_box_empty"), true);
            return InteractionResult.CONSUME;
        }
        int current = ammoBox.getAmmoCount(boxStack);
        int levelMultiplier = ammoBox.getAmmoLevel(boxStack) + 1;
        // Box capacity is one ammo stack size times the configured box stack count times (level +
        // 1); e.g. stack size 60, config 3, level 1 gives 60 * 3 * 2 = 360.
        int max = AmmoStorageHelper.getStackSize(AmmoStorageHelper.createAmmoStack(ammoId, 1)) * SyncConfig.AMMO_BOX_STACK_SIZE.get() * levelMultiplier;
        // Clamped at zero because a box can already hold more than the computed maximum.
        int need = Math.max(0, max - current);
        if (need <= 0) {
            return InteractionResult.CONSUME;
        }
        // Extracting only what the box still lacks keeps the box at or below its maximum; the
        // extracted stack may be smaller than the request when stock runs short.
        ItemStack extracted = storage.extractAmmo(ammoId, need, false);
        if (extracted.m_41619_()) {
            player.m_5661_(Component.m_237115_("message.tacz.ammo_storage.no_ammo_box_stock"), true);
            return InteractionResult.CONSUME;
        }
        // The added count comes from what was actually extracted, not from the requested amount.
        ammoBox.setAmmoCount(boxStack, current + extracted.m_41613_());
        player.m_5661_(Component.m_237110_("message.tacz.ammo_storage.picked", extracted.m_41786_(), extracted.m_41613_()), true);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11677_, SoundSource.PLAYERS, 0.8F, 1.0F);
        return InteractionResult.CONSUME;
    }

    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
        // The block entity is read from the loot context, so its contents are only carried over
        // when the game supplies one; otherwise a plain block item drops.
        BlockEntity blockEntity = builder.m_287159_(LootContextParams.f_81462_);
        ItemStack stack = new ItemStack(state.m_60734_());
        if (blockEntity instanceof AmmoStorageBlockEntity storage) {
            CompoundTag tag = storage.m_187482_();
            // An empty tag is skipped so a storage with nothing saved drops a plain item that
            // stacks with fresh ones.
            if (!tag.m_128456_()) {
                BlockItem.m_186338_(stack, ModBlocks.AMMO_STORAGE_BE.get(), tag);
            }
        }
        return Collections.singletonList(stack);
    }

    @Override
    public boolean m_7278_(BlockState state) {
        return true;
    }

    @Override
    public int m_6782_(BlockState state, Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        // Returns 0 when no matching block entity is present at the position.
        return blockEntity instanceof AmmoStorageBlockEntity storage ? storage.getComparatorSignal() : 0;
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public PushReaction getPistonPushReaction(BlockState state) {
        // Pistons break the block instead of moving it.
        return PushReaction.DESTROY;
    }
}
