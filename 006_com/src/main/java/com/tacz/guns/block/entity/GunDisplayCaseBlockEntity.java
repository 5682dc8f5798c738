/*
 * Holds a 4x4 grid of display slots, each with at most one item and a rotation step from 0 to 7.
 * Each mutator changes the parallel item and rotation arrays and then notifies that slot's cached
 * DisplayGunSlot handle, calling changed for a new item and transformed for a rotation only. It
 * then calls update, which marks the block dirty and sends a block update so clients receive the
 * same tag through getUpdateTag. Saving writes non-empty slots as an "Items" list plus a whole
 * "Rotations" byte array. Loading compares the new contents with a snapshot to decide which
 * handles to notify.
 */
package com.tacz.guns.block.entity;

import com.tacz.guns.block.GunDisplayCaseBlock;
import com.tacz.guns.init.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class GunDisplayCaseBlockEntity extends BlockEntity implements GunDisplayBlockEntity {
    public static final int GRID_SIZE = 4;
    public static final int SLOT_COUNT = GRID_SIZE * GRID_SIZE;

    public static final BlockEntityType<GunDisplayCaseBlockEntity> TYPE = BlockEntityType.Builder
            .m_155273_(GunDisplayCaseBlockEntity::new, new Block[]{ModBlocks.GUN_DISPLAY_CASE.get()})
            .m_58966_(null);

    private static final String ITEMS_TAG = "Items";
    private static final String SLOT_TAG = "Slot";
    private static final String ITEM_TAG = "Item";
    private static final String ROTATIONS_TAG = "Rotations";

    /**
     * Every entry is set to the empty stack in the constructor and reset to it on removal, so
     * callers never see null.
     */
    private final ItemStack[] items = new ItemStack[SLOT_COUNT];
    private final byte[] rotations = new byte[SLOT_COUNT];
    /**
     * Filled only on demand by getDisplaySlot; a null entry means nobody holds a handle for that
     * slot, so there is nothing to notify.
     */
    private final DisplayGunSlot[] displaySlots = new DisplayGunSlot[SLOT_COUNT];

    public GunDisplayCaseBlockEntity(BlockPos pos, BlockState blockState) {
        super(TYPE, pos, blockState);
        for (int i = 0; i < items.length; ++i) {
            items[i] = ItemStack.f_41583_;
        }
    }

    @Override
    public ItemStack getItem(int slot) {
        return isValidSlot(slot) ? items[slot] : ItemStack.f_41583_;
    }

    @Override
    public int getRotation(int slot) {
        // Masks to the low three bits, so a loaded byte of 9 reads as rotation 1.
        return isValidSlot(slot) ? rotations[slot] & 7 : 0;
    }

    @Override
    public DisplayGunSlot getDisplaySlot(int slot) {
        if (!isValidSlot(slot)) {
            throw new IndexOutOfBoundsException(slot);
        }
        // Created once and cached, so repeated calls return the same handle, and that handle later
        // receives changed and transformed.
        DisplayGunSlot handle = displaySlots[slot];
        if (handle == null) {
            displaySlots[slot] = handle = new DisplayGunSlot(this, slot);
        }
        return handle;
    }

    @Override
    public int getGridSize() {
        return GRID_SIZE;
    }

    @Override
    public Direction getSlotFacing(int slot) {
        // Every slot reports the block's FACING property, whatever slot number is passed.
        return m_58900_().m_61143_(GunDisplayCaseBlock.FACING);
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
        if (this.displaySlots[slot] != null) {
            this.displaySlots[slot].changed();
        }
    }

    /**
     * Succeeds only for an empty slot and stores a copy set to count 1 with rotation reset.
     * Shrinking the caller's stack is left to the caller.
     */
    public boolean setItem(int slot, ItemStack stack) {
        if (isValidSlot(slot) && items[slot].m_41619_()) {
            ItemStack stored = stack.m_41777_();
            stored.m_41764_(1);
            items[slot] = stored;
            rotations[slot] = 0;
            displaySlotChanged(slot);
            update();
            return true;
        }
        return false;
    }

    public boolean rotateItem(int slot) {
        if (isValidSlot(slot) && !items[slot].m_41619_()) {
            // Wraps from 7 back to 0. Only transformed is called because the item itself is
            // unchanged.
            rotations[slot] = (byte) ((rotations[slot] + 1) & 7);
            if (displaySlots[slot] != null) {
                displaySlots[slot].transformed();
            }
            update();
            return true;
        }
        return false;
    }

    public boolean dropItem(int slot) {
        // Needs a level because the item is spawned into the world.
        if (!isValidSlot(slot) || items[slot].m_41619_() || f_58857_ == null) {
            return false;
        }
        Direction facing = m_58900_().m_61143_(GunDisplayCaseBlock.FACING);
        // Spawns the stored stack at the block in front of the case, then clears the slot.
        Block.m_49840_(f_58857_, f_58858_.m_121945_(facing), items[slot]);
        items[slot] = ItemStack.f_41583_;
        rotations[slot] = 0;
        displaySlotChanged(slot);
        update();
        return true;
    }

    public boolean removeItem(int slot) {
        if (!isValidSlot(slot) || items[slot].m_41619_()) {
            return false;
        }
        items[slot] = ItemStack.f_41583_;
        rotations[slot] = 0;
        displaySlotChanged(slot);
        update();
        return true;
    }

    /**
     * Drops every non-empty slot in front of the case but sends just one update at the end.
     */
    public void dropAllItems() {
        if (f_58857_ == null) {
            return;
        }
        Direction facing = m_58900_().m_61143_(GunDisplayCaseBlock.FACING);
        for (int i = 0; i < SLOT_COUNT; ++i) {
            if (!items[i].m_41619_()) {
                Block.m_49840_(f_58857_, f_58858_.m_121945_(facing), items[i]);
                items[i] = ItemStack.f_41583_;
                rotations[i] = 0;
                displaySlotChanged(i);
            }
        }
        update();
    }

    private void update() {
        m_6596_();
        if (f_58857_ != null) {
            BlockState state = m_58900_();
            // The old and new states are the same, so this only pushes the block entity data to
            // clients; flag 3 also updates neighbours.
            f_58857_.m_7260_(f_58858_, state, state, 3);
        }
    }

    private static boolean isValidSlot(int slot) {
        return slot >= 0 && slot < SLOT_COUNT;
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Snapshots are taken before the reset so the loop at the end can compare old and new slot
        // contents.
        ItemStack[] previousItems = items.clone();
        byte[] previousRotations = rotations.clone();
        for (int i = 0; i < items.length; ++i) {
            items[i] = ItemStack.f_41583_;
            rotations[i] = 0;
        }

        // Tag type 9 is a list, 10 is a compound and 7 (below) is a byte array.
        if (tag.m_128425_(ITEMS_TAG, 9)) {
            ListTag list = tag.m_128437_(ITEMS_TAG, 10);
            for (int i = 0; i < list.size(); ++i) {
                CompoundTag entry = list.m_128728_(i);
                // The slot byte is read unsigned, so a negative byte such as -1 becomes 255 and is
                // then rejected by isValidSlot.
                int slot = entry.m_128445_(SLOT_TAG) & 255;
                if (isValidSlot(slot) && entry.m_128425_(ITEM_TAG, 10)) {
                    items[slot] = ItemStack.m_41712_(entry.m_128469_(ITEM_TAG));
                }
            }
        }

        if (tag.m_128425_(ROTATIONS_TAG, 7)) {
            byte[] saved = tag.m_128463_(ROTATIONS_TAG);
            // A shorter saved array leaves the remaining rotations at 0, and a longer one is cut
            // to 16.
            System.arraycopy(saved, 0, rotations, 0, Math.min(saved.length, rotations.length));
        }

        for (int i = 0; i < displaySlots.length; ++i) {
            DisplayGunSlot handle = displaySlots[i];
            if (handle == null) {
                continue;
            }
            // A content change takes precedence: a slot whose item and rotation both changed gets
            // only changed.
            if (!ItemStack.m_41728_(previousItems[i], items[i])) {
                handle.changed();
            } else if (previousRotations[i] != rotations[i]) {
                handle.transformed();
            }
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ListTag list = new ListTag();
        for (int i = 0; i < items.length; ++i) {
            // Empty slots are not written; load clears all slots first, so a missing entry means
            // empty.
            if (!items[i].m_41619_()) {
                CompoundTag entry = new CompoundTag();
                entry.m_128344_(SLOT_TAG, (byte) i);
                entry.m_128365_(ITEM_TAG, items[i].m_41739_(new CompoundTag()));
                list.add(entry);
            }
        }
        tag.m_128365_(ITEMS_TAG, list);
        tag.m_128382_(ROTATIONS_TAG, rotations);
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        m_183515_(tag);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public AABB getRenderBoundingBox() {
        // Spans from 2 blocks below the block's corner to 3 blocks above it, a 5x5x5 box centred
        // on the case, so items drawn beyond the block's own cube are not culled.
        return new AABB(f_58858_.m_7918_(-2, -2, -2), f_58858_.m_7918_(3, 3, 3));
    }
}
