/*
 * Holds a fixed number of display slots in two parallel arrays, one item and one rotation step per
 * slot, with at most one item per slot. Subclasses decide which slots exist for a block state and
 * which face each slot drops toward. Every change goes through changedAndSync, which marks the
 * entity dirty and, on the server, sends a block update. The update tag is the saved form itself,
 * so clients run the same loadAdditional as a world load.
 */
package com.tacz.guns.block.entity;

import com.tacz.guns.config.util.GunPegboardItemConfigRead;

import java.util.Arrays;

import net.fabricmc.fabric.api.serialization.v1.value.FabricValueInput;
import net.fabricmc.fabric.api.serialization.v1.value.FabricValueOutput;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Clearable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Shared data and sync logic for the wall display blocks (gun pegboard, gun display case).
 * This holds the item slots, the file format, and the server to client sync.
 */
public abstract class DisplayRackBlockEntity extends BlockEntity implements Clearable {
    /**
     * With a 4 by 4 grid one face has 16 slots.
     */
    public static final int GRID_SIZE = 4;
    /** Number of slots on one face of the grid. */
    public static final int SLOTS_PER_FACE = GRID_SIZE * GRID_SIZE;

    /**
     * Indexed by slot and never null; empty slots hold ItemStack.EMPTY, set in the constructor, on
     * clear, on removal and at the start of every load.
     */
    protected final ItemStack[] items;
    /** Per-slot rotation step, 0 to 7. */
    protected final byte[] rotations;

    /**
     * slotCount is fixed for the life of the entity.
     */
    protected DisplayRackBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int slotCount) {
        super(type, pos, state);
        this.items = new ItemStack[slotCount];
        Arrays.fill(items, ItemStack.EMPTY);
        this.rotations = new byte[slotCount];
    }

    public final int slotCount() {
        return items.length;
    }

    /** Whether the slot exists for the given block state. */
    protected boolean active(BlockState state, int slot) {
        // By default every in-range index exists; subclasses narrow this by block state.
        return slot >= 0 && slot < slotCount();
    }

    /** The face a slot hangs on (and drops in front of). */
    public abstract Direction getSlotFacing(BlockState state, int slot);

    public abstract boolean isGlowing();

    public final ItemStack getItem(int slot) {
        // An inactive slot reads as empty even if its array entry still holds an item.
        return active(getBlockState(), slot) ? items[slot] : ItemStack.EMPTY;
    }

    public final int getRotation(int slot) {
        // Masking keeps the result in 0 to 7 even if a stored byte lies outside that range.
        return active(getBlockState(), slot) ? (rotations[slot] & 7) : 0;
    }

    /** Returns false if the slot is unused, occupied, or rejects the item. */
    public final boolean setItem(int slot, ItemStack stack) {
        // The active check runs first, so an out-of-range index never reaches the array.
        if (!active(getBlockState(), slot) || !items[slot].isEmpty() || !GunPegboardItemConfigRead.canPlace(stack)) {
            return false;
        }
        // Only a one-item copy is stored, so the caller must shrink its own stack itself; the
        // rotation starts again at 0.
        items[slot] = stack.copyWithCount(1);
        rotations[slot] = 0;
        changedAndSync();
        return true;
    }

    /** Advances the held item's rotation by one step; returns false if the slot is empty. */
    public final boolean rotateItem(int slot) {
        if (getItem(slot).isEmpty()) {
            return false;
        }
        // Wraps around: 7 + 1 = 8, and 8 & 7 = 0.
        rotations[slot] = (byte) ((rotations[slot] + 1) & 7);
        changedAndSync();
        return true;
    }

    /** Returns false if the slot is empty or this runs on the client. */
    public final boolean removeItem(int slot, boolean drop) {
        // Going through getItem also rejects inactive slots, and refusing on the client keeps
        // drops server-side.
        if (getItem(slot).isEmpty() || level == null || level.isClientSide()) {
            return false;
        }
        removeSlot(slot, getBlockState(), drop);
        changedAndSync();
        return true;
    }

    /**
     * Takes the previous state because during a shape change or removal the current state may no
     * longer give the slot's old face; the item pops out one block in front of that face.
     */
    protected final void removeSlot(int slot, BlockState previous, boolean drop) {
        ItemStack stack = items[slot];
        items[slot] = ItemStack.EMPTY;
        rotations[slot] = 0;
        if (drop && !stack.isEmpty()) {
            Block.popResource(level, worldPosition.relative(getSlotFacing(previous, slot)), stack);
        }
    }

    @Override
    public final void clearContent() {
        // Empties every slot without dropping anything.
        Arrays.fill(items, ItemStack.EMPTY);
        Arrays.fill(rotations, (byte) 0);
        changedAndSync();
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState oldState) {
        super.preRemoveSideEffects(pos, oldState);
        // Only the server drops items, each in front of the face it had in the removed state.
        if (level == null || level.isClientSide()) {
            return;
        }
        for (int slot = 0; slot < slotCount(); slot++) {
            removeSlot(slot, oldState, true);
        }
    }

    protected final void changedAndSync() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            // The state is unchanged, so the same one is passed twice; UPDATE_CLIENTS sends the
            // packet from getUpdatePacket.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public void loadAdditional(ValueInput data) {
        super.loadAdditional(data);
        // Clearing first matters because saved data leaves out empty slots, so a slot missing from
        // the data must end up empty instead of keeping its old item.
        Arrays.fill(items, ItemStack.EMPTY);
        Arrays.fill(rotations, (byte) 0);
        for (ValueInput entry : data.childrenListOrEmpty("Items")) {
            // A missing Slot gives -1, which the range check rejects.
            int slot = entry.getByteOr("Slot", (byte) -1);
            // out-of-range and duplicate slot entries are ignored
            if (slot >= 0 && slot < slotCount() && items[slot].isEmpty()) {
                // Stored items are always cut to a count of 1.
                entry.read("Item", ItemStack.CODEC).ifPresent(stack -> items[slot] = stack.copyWithCount(1));
            }
        }
        ((FabricValueInput) data).getOptionalByteArray("Rotations").ifPresent(saved -> {
            // A shorter saved array leaves the remaining rotations at 0; extra entries are
            // ignored.
            for (int i = 0; i < Math.min(saved.length, slotCount()); i++) {
                rotations[i] = (byte) (saved[i] & 7);
            }
        });
    }

    @Override
    protected void saveAdditional(ValueOutput data) {
        super.saveAdditional(data);
        ValueOutput.ValueOutputList list = data.childrenList("Items");
        for (int slot = 0; slot < slotCount(); slot++) {
            // Only occupied slots are written, each with its index.
            if (!items[slot].isEmpty()) {
                ValueOutput entry = list.addChild();
                entry.putByte("Slot", (byte) slot);
                entry.store("Item", ItemStack.CODEC, items[slot]);
            }
        }
        ((FabricValueOutput) data).putByteArray("Rotations", rotations.clone());
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag is the saved custom data, so clients receive the full slot list and
        // rotations.
        return this.saveCustomOnly(registries);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
