/*
 * Keeps up to sixteen single-item stacks in a 4x4 grid for one display case, each with a rotation
 * step from 0 to 7, and exposes them through the GunDisplayBlockEntity interface. Every mutator
 * except clearContent changes the arrays, notifies the cached DisplayGunSlot for the slot if one
 * exists, then calls update to mark the entity dirty and send a block update. Contents persist as
 * an "Items" list keyed by a slot byte plus a "Rotations" byte array, and the same tag is sent to
 * clients. On load, cached slots are told whether their item changed or only their rotation.
 */
package com.tacz.guns.block.entity;

import com.tacz.guns.block.GunDisplayCaseBlock;
import com.tacz.guns.init.ModBlocks;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Clearable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class GunDisplayCaseBlockEntity extends BlockEntity implements GunDisplayBlockEntity, Clearable {
    public static final int GRID_SIZE = 4;
    public static final int SLOT_COUNT = GRID_SIZE * GRID_SIZE;

    public static final BlockEntityType<GunDisplayCaseBlockEntity> TYPE =
            BlockEntityType.Builder.of(GunDisplayCaseBlockEntity::new, ModBlocks.GUN_DISPLAY_CASE.get()).build(null);

    private static final String ITEMS_TAG = "Items";
    private static final String SLOT_TAG = "Slot";
    private static final String ITEM_TAG = "Item";
    private static final String ROTATIONS_TAG = "Rotations";

    /**
     * Entries are never null: the constructor fills them with EMPTY, and clearSlot and
     * loadAdditional restore EMPTY, so every method can call isEmpty on an entry without a null
     * check.
     */
    private final ItemStack[] items = new ItemStack[SLOT_COUNT];
    private final byte[] rotations = new byte[SLOT_COUNT];
    /**
     * Filled lazily by getDisplaySlot. A null entry means no view has asked for that slot yet, so
     * change notifications skip it.
     */
    private final DisplayGunSlot[] displaySlots = new DisplayGunSlot[SLOT_COUNT];

    public GunDisplayCaseBlockEntity(BlockPos pos, BlockState blockState) {
        super(TYPE, pos, blockState);
        Arrays.fill(this.items, ItemStack.EMPTY);
    }

    @Override
    public ItemStack getItem(int slot) {
        return this.isValidSlot(slot) ? items[slot] : ItemStack.EMPTY;
    }

    @Override
    public int getRotation(int slot) {
        // Only the low three bits are read, so a stored byte of 9 reads as 1.
        return isValidSlot(slot) ? (rotations[slot] & 7) : 0;
    }

    @Override
    public DisplayGunSlot getDisplaySlot(int slot) {
        if (!isValidSlot(slot)) {
            // Unlike getItem and getRotation, which fall back to EMPTY or 0 for a bad index, this
            // throws.
            throw new IndexOutOfBoundsException(slot);
        }
        DisplayGunSlot result = displaySlots[slot];
        if (result == null) {
            result = new DisplayGunSlot(this, slot);
            displaySlots[slot] = result;
        }
        return result;
    }

    @Override
    public int getGridSize() {
        return GRID_SIZE;
    }

    @Override
    public Direction getSlotFacing(int slot) {
        // Every slot shares the block's single facing, whatever the index.
        return getBlockState().getValue(GunDisplayCaseBlock.FACING);
    }

    @Override
    public boolean isDisplayGlowing() {
        return true;
    }

    @Override
    public BlockEntity getBlockEntity() {
        return this;
    }

    private void displaySlotChanged(int slot) {
        if (displaySlots[slot] != null) {
            displaySlots[slot].changed();
        }
    }

    public boolean setItem(int slot, ItemStack stack) {
        // Inserts only into an empty slot. An occupied or out-of-range slot returns false and
        // leaves the caller's stack untouched.
        if (this.isValidSlot(slot) && this.items[slot].isEmpty()) {
            // The copy leaves the caller's stack unchanged, and the count is forced to 1, so a
            // slot holds exactly one item whatever was passed. The rotation also restarts at 0.
            ItemStack insert = stack.copy();
            insert.setCount(1);
            this.items[slot] = insert;
            this.rotations[slot] = 0;
            this.displaySlotChanged(slot);
            this.update();
            return true;
        }
        return false;
    }

    /**
     * 旋转物品
     */
    public boolean rotateItem(int slot) {
        if (this.isValidSlot(slot) && !this.items[slot].isEmpty()) {
            // Steps one eighth and wraps, so 7 becomes 0. A rotation fires transformed, while a
            // new or removed item fires changed.
            this.rotations[slot] = (byte) ((this.rotations[slot] + 1) & 7);
            if (this.displaySlots[slot] != null) {
                this.displaySlots[slot].transformed();
            }
            this.update();
            return true;
        }
        return false;
    }

    /**
     * 移除物品并掉落
     */
    public boolean dropItem(int slot) {
        // popResource needs a world, so without a level this returns false and keeps the item.
        if (this.isValidSlot(slot) && !this.items[slot].isEmpty() && level != null) {
            Direction facing = this.getBlockState().getValue(GunDisplayCaseBlock.FACING);
            // The stack spawns in the block next to the case on its facing side, before clearSlot
            // replaces the array entry with EMPTY.
            Block.popResource(this.level, this.worldPosition.relative(facing), this.items[slot]);
            this.clearSlot(slot);
            this.update();
            return true;
        }
        return false;
    }

    /**
     * 移除物品，不掉落
     */
    public boolean removeItem(int slot) {
        if (this.isValidSlot(slot) && !this.items[slot].isEmpty()) {
            this.clearSlot(slot);
            this.update();
            return true;
        }
        return false;
    }

    /**
     * 掉落所有物品
     */
    public void dropAllItems() {
        // Without a level nothing is dropped or cleared.
        if (level == null) {
            return;
        }
        Direction facing = this.getBlockState().getValue(GunDisplayCaseBlock.FACING);
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (!items[i].isEmpty()) {
                Block.popResource(this.level, this.worldPosition.relative(facing), this.items[i]);
                this.clearSlot(i);
            }
        }
        // A single update after the loop, sent even when every slot was empty.
        this.update();
    }

    /**
     * Empties every slot without calling update, so nothing is marked dirty or sent to clients
     * here.
     */
    public void clearContent() {
        for (int i = 0; i < SLOT_COUNT; i++) {
            this.clearSlot(i);
        }
    }

    private void clearSlot(int slot) {
        this.items[slot] = ItemStack.EMPTY;
        this.rotations[slot] = 0;
        this.displaySlotChanged(slot);
    }

    private void update() {
        this.setChanged();
        if (this.level != null) {
            BlockState state = this.getBlockState();
            // Flag 3 is the same value as Block.UPDATE_ALL, which the pegboard uses. Sending the
            // unchanged state makes the client pull the new update tag.
            this.level.sendBlockUpdated(this.worldPosition, state, state, 3);
        }
    }

    private static boolean isValidSlot(int slot) {
        return slot >= 0 && slot < SLOT_COUNT;
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Snapshots the current contents so the loop at the end can tell cached slots what
        // actually changed.
        ItemStack[] oldItems = this.items.clone();
        byte[] oldRotations = this.rotations.clone();
        // Resets every slot first, because saveAdditional leaves empty slots out of the list.
        // Without the reset, an item removed elsewhere would stay on screen here.
        for (int i = 0; i < this.items.length; i++) {
            this.items[i] = ItemStack.EMPTY;
            this.rotations[i] = 0;
        }
        // 9 and 10 are the NBT type ids for list and compound, and 7 below is byte array.
        if (tag.contains(ITEMS_TAG, 9)) {
            ListTag list = tag.getList(ITEMS_TAG, 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag itemTag = list.getCompound(i);
                // The byte is read as unsigned, so a negative byte becomes 128 to 255 and fails
                // isValidSlot.
                int slot = itemTag.getByte(SLOT_TAG) & 255;
                if (this.isValidSlot(slot) && itemTag.contains(ITEM_TAG, 10)) {
                    this.items[slot] = ItemStack.parseOptional(registries, itemTag.getCompound(ITEM_TAG));
                }
            }
        }
        if (tag.contains(ROTATIONS_TAG, 7)) {
            byte[] savedRotations = tag.getByteArray(ROTATIONS_TAG);
            // A shorter saved array leaves the remaining rotations at 0. Extra bytes beyond
            // sixteen are ignored.
            System.arraycopy(savedRotations, 0, this.rotations, 0, Math.min(savedRotations.length, this.rotations.length));
        }
        for (int i = 0; i < this.displaySlots.length; i++) {
            DisplayGunSlot displaySlot = this.displaySlots[i];
            if (displaySlot != null) {
                // An item change takes priority. A slot whose item is unchanged but whose rotation
                // differs gets only transformed.
                if (!ItemStack.matches(oldItems[i], this.items[i])) {
                    displaySlot.changed();
                } else if (oldRotations[i] != this.rotations[i]) {
                    displaySlot.transformed();
                }
            }
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ListTag list = new ListTag();
        for (int i = 0; i < this.items.length; i++) {
            if (!this.items[i].isEmpty()) {
                CompoundTag itemTag = new CompoundTag();
                itemTag.putByte(SLOT_TAG, (byte) i);
                itemTag.put(ITEM_TAG, this.items[i].saveOptional(registries));
                list.add(itemTag);
            }
        }
        tag.put(ITEMS_TAG, list);
        // The clone keeps the tag from sharing the live array.
        tag.putByteArray(ROTATIONS_TAG, this.rotations.clone());
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // Clients receive the full inventory and rotations in the initial chunk data as well as in
        // block update packets.
        this.saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    public AABB getDisplayRenderBoundingBox() {
        // GRID_SIZE / 2 is 2, so the box runs from the corner of pos minus 2 to the corner of pos
        // plus 3 on each axis. That makes a 5 by 5 by 5 cube around the block.
        return new AABB(Vec3.atLowerCornerOf(this.worldPosition.offset(-(GRID_SIZE / 2), -(GRID_SIZE / 2), -(GRID_SIZE / 2))), Vec3.atLowerCornerOf(this.worldPosition.offset(GRID_SIZE / 2 + 1, GRID_SIZE / 2 + 1, GRID_SIZE / 2 + 1)));
    }
}
