/*
 * Holds single-item gun stacks on a pegboard with two faces of 4x4 slots, each slot with its own
 * rotation, plus an optional RGB dye color, and keeps them in step with the block state.
 * Placement, rotation and removal methods change the parallel items and rotations arrays, notify
 * any DisplayGunSlot handle already created for that slot, then call update to mark the entity
 * dirty and push a block update. When the block's facing or shape changes on the server, stacks in
 * slots that are no longer usable are dropped into the world. Saving writes the slot entries,
 * rotations, color and shape name. Loading rebuilds the arrays, mirrors each row when the saved
 * corner shape is the opposite one, and notifies handles whose contents changed.
 */
package com.tacz.guns.block.entity;

import com.tacz.guns.block.GunPegboardBlock;
import com.tacz.guns.block.GunPegboardSlotHelper;
import com.tacz.guns.block.PegboardShape;
import com.tacz.guns.init.ModBlocks;

import java.util.Map;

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

public class GunPegboardBlockEntity extends BlockEntity implements GunDisplayBlockEntity {
    /**
     * GRID_SIZE of 4 gives 16 slots per face and 32 in total; m_155250_ treats slots 16 and up as
     * the second face.
     */
    public static final int GRID_SIZE = 4;
    public static final int SLOTS_PER_FACE = GRID_SIZE * GRID_SIZE;
    public static final int SLOT_COUNT = SLOTS_PER_FACE * 2;
    /**
     * One type serves both the plain and the glowing pegboard block.
     */
    public static final BlockEntityType<GunPegboardBlockEntity> TYPE = BlockEntityType.Builder
            .m_155273_(GunPegboardBlockEntity::new, ModBlocks.GUN_PEGBOARD.get(), ModBlocks.GLOW_GUN_PEGBOARD.get())
            .m_58966_(null);

    private static final String ITEMS_TAG = "Items";
    private static final String SLOT_TAG = "Slot";
    private static final String ITEM_TAG = "Item";
    private static final String ROTATIONS_TAG = "Rotations";
    private static final String SLOT_SHAPE_TAG = "SlotShape";
    private static final String COLOR_TAG = "Color";
    private static final String INHERITED_COLOR_TAG = "InheritedColor";

    /**
     * Indexed by slot, in parallel with rotations. The constructor and every removal path store
     * the empty stack rather than null, so code tests for emptiness and never for null.
     */
    private final ItemStack[] items = new ItemStack[SLOT_COUNT];
    /**
     * Only the low three bits are used, giving eight rotation steps from 0 to 7.
     */
    private final byte[] rotations = new byte[SLOT_COUNT];
    /**
     * -1 means undyed, otherwise a 24-bit RGB value; inheritedColor can only be true while color
     * is not negative.
     */
    private int color = -1;
    private boolean inheritedColor;
    /**
     * Filled lazily by getDisplaySlot; a null entry means there is no handle to notify for that
     * slot.
     */
    private final DisplayGunSlot[] displaySlots = new DisplayGunSlot[SLOT_COUNT];

    public GunPegboardBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
        for (int i = 0; i < items.length; i++) {
            items[i] = ItemStack.f_41583_;
        }
    }

    @Override
    public ItemStack getItem(int slot) {
        // Slots the helper reports as inactive for the current state read as empty, even if the
        // array still holds a stack; the drop in m_155250_ runs only on the server.
        return GunPegboardSlotHelper.isSlotActive(this.m_58900_(), slot) ? items[slot] : ItemStack.f_41583_;
    }

    public int getColor() {
        return this.color;
    }

    public boolean hasInheritedColor() {
        return this.inheritedColor;
    }

    public void setColor(int color, boolean inherited) {
        // Any negative input becomes -1 and the top byte is cut off, so 0x12345678 becomes
        // 0x345678; inherited is forced to false when undyed.
        int normalized = color < 0 ? -1 : (color & 0xFFFFFF);
        boolean inheritedColor = normalized >= 0 && inherited;
        if (this.color != normalized || this.inheritedColor != inheritedColor) {
            this.color = normalized;
            this.inheritedColor = inheritedColor;
            // Only the server writes the DYED property; flag 3 updates neighbours and sends the
            // change to clients.
            if (this.f_58857_ != null && !this.f_58857_.m_5776_()) {
                this.f_58857_.m_7731_(this.f_58858_,
                        this.m_58900_().m_61124_(GunPegboardBlock.DYED, this.color >= 0), 3);
            }
            this.update();
        }
    }

    @Override
    public int getRotation(int slot) {
        // Masks to 0-7, and an out-of-range slot reads as 0 instead of throwing.
        return isValidSlot(slot) ? rotations[slot] & 0x7 : 0;
    }

    @Override
    public DisplayGunSlot getDisplaySlot(int slot) {
        // Unlike getRotation this throws on a bad slot; the handle is cached, so repeated calls
        // for a slot return the same object.
        if (!isValidSlot(slot)) {
            throw new IndexOutOfBoundsException(slot);
        }
        DisplayGunSlot handle = displaySlots[slot];
        if (handle == null) {
            handle = new DisplayGunSlot(this, slot);
            displaySlots[slot] = handle;
        }
        return handle;
    }

    @Override
    public int getGridSize() {
        return GRID_SIZE;
    }

    @Override
    public Direction getSlotFacing(int slot) {
        return GunPegboardSlotHelper.getSlotFacing(this.m_58900_(), slot);
    }

    @Override
    public boolean isDisplayGlowing() {
        return this.m_58900_().m_60734_() instanceof GunPegboardBlock pegboard && pegboard.isGlowing();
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

    /**
     * Fills only an active, empty slot; the stored stack has its count set to 1 and the slot's
     * rotation starts at 0.
     */
    public boolean setItem(int slot, ItemStack stack) {
        if (GunPegboardSlotHelper.isSlotActive(this.m_58900_(), slot) && items[slot].m_41619_()) {
            ItemStack stored = stack.m_41777_();
            stored.m_41764_(1);
            items[slot] = stored;
            rotations[slot] = 0;
            this.displaySlotChanged(slot);
            this.update();
            return true;
        }
        return false;
    }

    /**
     * All or nothing: the first loop rejects the whole request before any write. For example, {3:
     * gun, 5: empty stack} returns false with slot 3 left untouched. An empty map or more than 32
     * entries also fails.
     */
    public boolean setItems(Map<Integer, ItemStack> stacks) {
        if (stacks.isEmpty() || stacks.size() > SLOT_COUNT) {
            return false;
        }
        // Only place anything if every requested slot can take its stack
        for (var entry : stacks.entrySet()) {
            int slot = entry.getKey();
            if (!GunPegboardSlotHelper.isSlotActive(this.m_58900_(), slot)
                    || entry.getValue().m_41619_() || !items[slot].m_41619_()) {
                return false;
            }
        }
        for (var entry : stacks.entrySet()) {
            int slot = entry.getKey();
            ItemStack stored = entry.getValue().m_41777_();
            stored.m_41764_(1);
            items[slot] = stored;
            rotations[slot] = 0;
            GunPegboardBlockEntity.this.displaySlotChanged(slot);
        }
        // A single update covers the whole batch.
        this.update();
        return true;
    }

    public boolean rotateItem(int slot) {
        if (GunPegboardSlotHelper.isSlotActive(this.m_58900_(), slot) && !items[slot].m_41619_()) {
            // Wraps from 7 back to 0. The handle is told it was transformed rather than changed,
            // because the item itself is the same.
            rotations[slot] = (byte) ((rotations[slot] + 1) & 0x7);
            if (displaySlots[slot] != null) {
                displaySlots[slot].transformed();
            }
            this.update();
            return true;
        }
        return false;
    }

    public boolean dropItem(int slot) {
        // Unlike setItem and rotateItem, there is no active-slot check, so a stack left in an
        // inactive slot can still be dropped or removed.
        if (!isValidSlot(slot) || items[slot].m_41619_() || this.f_58857_ == null) {
            return false;
        }
        Direction facing = GunPegboardSlotHelper.getSlotFacing(this.m_58900_(), slot);
        // The stack spawns in the neighbouring block on the side the slot faces.
        Block.m_49840_(this.f_58857_, this.f_58858_.m_121945_(facing), items[slot]);
        items[slot] = ItemStack.f_41583_;
        rotations[slot] = 0;
        this.displaySlotChanged(slot);
        this.update();
        return true;
    }

    /**
     * Clears the slot without spawning anything in the world.
     */
    public boolean removeItem(int slot) {
        if (!isValidSlot(slot) || items[slot].m_41619_()) {
            return false;
        }
        items[slot] = ItemStack.f_41583_;
        rotations[slot] = 0;
        this.displaySlotChanged(slot);
        this.update();
        return true;
    }

    public void dropAllItems() {
        if (this.f_58857_ == null) {
            return;
        }
        // Covers all 32 slots whether active or not, with one update at the end.
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (!items[i].m_41619_()) {
                Block.m_49840_(this.f_58857_, this.f_58858_.m_121945_(
                        GunPegboardSlotHelper.getSlotFacing(this.m_58900_(), i)), items[i]);
                items[i] = ItemStack.f_41583_;
                rotations[i] = 0;
                this.displaySlotChanged(i);
            }
        }
        this.update();
    }

    private void update() {
        // Marks the entity for saving, then sends a block update with identical old and new states
        // so clients resync the entity data.
        this.m_6596_();
        if (this.f_58857_ != null) {
            BlockState state = this.m_58900_();
            this.f_58857_.m_7260_(this.f_58858_, state, state, 3);
        }
    }

    private static boolean isValidSlot(int slot) {
        return slot >= 0 && slot < SLOT_COUNT;
    }

    @Override
    public void m_155250_(BlockState state) {
        // Captured before super replaces the state, because drops must use the old facing and the
        // old shape for comparison.
        BlockState previous = this.m_58900_();
        super.m_155250_(state);
        if (previous.m_61143_(GunPegboardBlock.FACING) != state.m_61143_(GunPegboardBlock.FACING)
                || previous.m_61143_(GunPegboardBlock.SHAPE) != state.m_61143_(GunPegboardBlock.SHAPE)) {
            boolean changed = false;
            for (int slot = 0; slot < SLOT_COUNT; slot++) {
                if (displaySlots[slot] != null) {
                    displaySlots[slot].transformed();
                }
                // Any shape change empties every second-face slot, even one that is still active
                // under the new state.
                boolean removedFace = slot >= SLOTS_PER_FACE
                        && previous.m_61143_(GunPegboardBlock.SHAPE) != state.m_61143_(GunPegboardBlock.SHAPE);
                if (this.f_58857_ != null && !this.f_58857_.m_5776_() && !items[slot].m_41619_()
                        && (!GunPegboardSlotHelper.isSlotActive(state, slot) || removedFace)) {
                    Block.m_49840_(this.f_58857_, this.f_58858_.m_121945_(
                            GunPegboardSlotHelper.getSlotFacing(previous, slot)), items[slot]);
                    items[slot] = ItemStack.f_41583_;
                    rotations[slot] = 0;
                    this.displaySlotChanged(slot);
                    changed = true;
                }
            }
            // Every existing handle was already told it was transformed; the extra update is
            // needed only when something was dropped.
            if (changed) {
                this.update();
            }
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Tag type 3 is an int; a missing color loads as -1 and clears the inherited flag.
        this.color = tag.m_128425_(COLOR_TAG, 3) ? (tag.m_128451_(COLOR_TAG) & 0xFFFFFF) : -1;
        this.inheritedColor = this.color >= 0 && tag.m_128471_(INHERITED_COLOR_TAG);
        // Snapshots taken so that only handles whose slot really changed are notified at the end.
        ItemStack[] previousItems = this.items.clone();
        byte[] previousRotations = this.rotations.clone();
        // Clearing first leaves slots that are absent from the tag empty.
        for (int i = 0; i < this.items.length; i++) {
            this.items[i] = ItemStack.f_41583_;
            this.rotations[i] = 0;
        }
        if (tag.m_128425_(ITEMS_TAG, 9)) {
            ListTag list = tag.m_128437_(ITEMS_TAG, 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.m_128728_(i);
                // Masking turns the saved signed byte into 0-255, and values of 32 or more are
                // skipped.
                int slot = entry.m_128445_(SLOT_TAG) & 0xFF;
                if (isValidSlot(slot) && entry.m_128425_(ITEM_TAG, 10)) {
                    this.items[slot] = ItemStack.m_41712_(entry.m_128469_(ITEM_TAG));
                }
            }
        }
        // Type 7 is a byte array; a shorter array leaves the remaining rotations at 0, and a
        // longer one is cut to 32.
        if (tag.m_128425_(ROTATIONS_TAG, 7)) {
            byte[] saved = tag.m_128463_(ROTATIONS_TAG);
            System.arraycopy(saved, 0, this.rotations, 0, Math.min(saved.length, this.rotations.length));
        }
        PegboardShape shape = this.m_58900_().m_61143_(GunPegboardBlock.SHAPE);
        String savedShape = tag.m_128461_(SLOT_SHAPE_TAG);
        // Data saved for the opposite corner is flipped horizontally within each grid row
        boolean mirrored = shape == PegboardShape.CORNER_LEFT && savedShape.equals(PegboardShape.CORNER_RIGHT.m_7912_())
                || shape == PegboardShape.CORNER_RIGHT && savedShape.equals(PegboardShape.CORNER_LEFT.m_7912_());
        if (mirrored) {
            ItemStack[] savedItems = this.items.clone();
            byte[] savedRotations = this.rotations.clone();
            for (int slot = 0; slot < SLOT_COUNT; slot++) {
                // Reverses the column within its row: slot 5 (row 1, column 1) maps to 4 + 3 - 1 =
                // 6, and slot 16 maps to 19.
                int mirroredSlot = slot - slot % GRID_SIZE + GRID_SIZE - 1 - slot % GRID_SIZE;
                this.items[mirroredSlot] = savedItems[slot];
                // Negates the rotation modulo 8, so 3 becomes 5 and 0 stays 0.
                this.rotations[mirroredSlot] = (byte) (-savedRotations[slot] & 0x7);
            }
        }
        for (int i = 0; i < this.displaySlots.length; i++) {
            DisplayGunSlot handle = this.displaySlots[i];
            if (handle != null) {
                // A different stack counts as a content change; a stack that is the same with only
                // a new rotation counts as a transform.
                if (!ItemStack.m_41728_(previousItems[i], this.items[i])) {
                    handle.changed();
                } else if (previousRotations[i] != this.rotations[i]) {
                    handle.transformed();
                }
            }
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // The shape name lets m_142466_ detect data saved under the opposite corner shape.
        tag.m_128359_(SLOT_SHAPE_TAG, this.m_58900_().m_61143_(GunPegboardBlock.SHAPE).m_7912_());
        if (this.color >= 0) {
            tag.m_128405_(COLOR_TAG, this.color);
        }
        if (this.inheritedColor) {
            tag.m_128379_(INHERITED_COLOR_TAG, true);
        }
        // Only non-empty slots get an entry, and each entry stores its slot number as a byte.
        ListTag list = new ListTag();
        for (int i = 0; i < this.items.length; i++) {
            if (!this.items[i].m_41619_()) {
                CompoundTag entry = new CompoundTag();
                entry.m_128344_(SLOT_TAG, (byte) i);
                entry.m_128365_(ITEM_TAG, this.items[i].m_41739_(new CompoundTag()));
                list.add(entry);
            }
        }
        tag.m_128365_(ITEMS_TAG, list);
        // All 32 rotations are written, including those of empty slots.
        tag.m_128382_(ROTATIONS_TAG, this.rotations);
    }

    @Override
    public CompoundTag m_5995_() {
        // Reuses the full save so clients receive the items, rotations and color.
        CompoundTag tag = super.m_5995_();
        m_183515_(tag);
        // Client copies take the block state's shape as is, so no mirroring is applied there
        tag.m_128473_(SLOT_SHAPE_TAG);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public AABB getRenderBoundingBox() {
        // A box reaching two blocks out on every side keeps rendering on when displayed guns stick
        // out past the block.
        return new AABB(this.f_58858_.m_7918_(-2, -2, -2), this.f_58858_.m_7918_(3, 3, 3));
    }
}
