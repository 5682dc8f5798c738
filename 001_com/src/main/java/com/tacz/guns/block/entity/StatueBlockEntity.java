/*
 * Holds the one gun stack a statue displays, saves it with the item codec, and syncs it to
 * clients. setGunItem marks the entity dirty and, on the server, requests a client block update.
 * The update packet carries only this entity's custom data, so clients see a new gun without the
 * chunk reloading.
 */
package com.tacz.guns.block.entity;

import com.tacz.guns.init.ModBlocks;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A statue's block entity: the gun it holds up. */
public class StatueBlockEntity extends BlockEntity {
    public static final BlockEntityType<StatueBlockEntity> TYPE = new BlockEntityType<>(StatueBlockEntity::new, Set.of(ModBlocks.STATUE));
    private static final String GUN_TAG = "Gun";
    /**
     * EMPTY means no gun. It is never saved and is what a load without the tag gives back.
     */
    private ItemStack gunItem = ItemStack.EMPTY;

    public StatueBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
    }

    public ItemStack getGunItem() {
        return gunItem;
    }

    public void setGunItem(ItemStack gunItem) {
        // A copy is stored, so later changes to the caller's stack do not reach the statue.
        this.gunItem = gunItem.copy();
        setChanged();
        if (level != null && !level.isClientSide()) {
            // The clients' copies get the gun through getUpdatePacket.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing or unreadable tag leaves the statue empty.
        gunItem = input.read(GUN_TAG, ItemStack.CODEC).orElse(ItemStack.EMPTY);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Nothing is written when there is no gun; loading then yields EMPTY.
        if (!gunItem.isEmpty()) {
            output.store(GUN_TAG, ItemStack.CODEC, gunItem);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends only the custom data written by saveAdditional, which here means just the gun.
        return saveCustomOnly(registries);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet's data comes from getUpdateTag above.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
