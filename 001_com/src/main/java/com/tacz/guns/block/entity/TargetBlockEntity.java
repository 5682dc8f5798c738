/*
 * Holds the name of the player a target shows, saves it under one tag, and syncs it to clients.
 * setOwner marks the entity dirty and, on the server, requests a client block update. That update
 * carries the custom data, so a target placed or changed shows its owner on clients at once.
 */
package com.tacz.guns.block.entity;

import com.tacz.guns.init.ModBlocks;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A target's block entity: the name of the player it shows (whose skin its face wears), if any. */
public class TargetBlockEntity extends BlockEntity {
    public static final BlockEntityType<TargetBlockEntity> TYPE = new BlockEntityType<>(TargetBlockEntity::new, Set.of(ModBlocks.TARGET));
    private static final String OWNER_TAG = "Owner";
    /**
     * The empty string means no owner; a load without the tag also gives it.
     */
    private String owner = "";

    public TargetBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        // No check is made on the name; any string, empty included, replaces the current owner.
        this.owner = owner;
        setChanged();
        if (level != null && !level.isClientSide()) {
            // The clients' copies get the owner through getUpdatePacket.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing tag reads back as no owner.
        owner = input.getStringOr(OWNER_TAG, "");
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Always written, even when empty.
        output.putString(OWNER_TAG, owner);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends only the custom data, so clients get just the owner.
        return saveCustomOnly(registries);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
