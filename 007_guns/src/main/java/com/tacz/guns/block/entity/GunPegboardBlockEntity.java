/*
 * Holds a pegboard's display of 32 slots, two 16-slot faces of a 4x4 grid, each with one item and
 * a rotation step, plus an optional 24-bit color and an inherited-color flag.
 * GunPegboardSlotHelper decides from the block state which slots are active and which way each one
 * faces. Insert and rotate reject inactive slots, while drop and remove check only the index
 * range. When the block's facing or shape changes, setBlockState refreshes cached slots and, on
 * the server, drops items that no longer fit. Saves record the shape name, so loading under the
 * opposite corner shape mirrors the columns and reverses the rotations.
 */
package com.tacz.guns.block.entity;

import com.tacz.guns.block.GunPegboardBlock;
import com.tacz.guns.block.GunPegboardSlotHelper;
import com.tacz.guns.block.PegboardShape;
import com.tacz.guns.init.ModBlocks;

import java.util.Arrays;
import java.util.Map;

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

public class GunPegboardBlockEntity extends BlockEntity implements GunDisplayBlockEntity, Clearable {
    public static final int GRID_SIZE = 4;
    public static final int SLOTS_PER_FACE = GRID_SIZE * GRID_SIZE;
    /**
     * 32 slots in all. Indices 0 to 15 are treated as the first face and 16 to 31 as the second
     * face.
     */
    public static final int SLOT_COUNT = SLOTS_PER_FACE * 2;

    public static final BlockEntityType<GunPegboardBlockEntity> TYPE =
            BlockEntityType.Builder.of(GunPegboardBlockEntity::new,
                    ModBlocks.GUN_PEGBOARD.get(),
                    ModBlocks.GLOW_GUN_PEGBOARD.get()
            ).build(null);

    private static final String ITEMS_TAG = "Items";
    private static final String SLOT_TAG = "Slot";
    private static final String ITEM_TAG = "Item";
    private static final String ROTATIONS_TAG = "Rotations";
    private static final String SLOT_SHAPE_TAG = "SlotShape";
    private static final String COLOR_TAG = "Color";
    private static final String INHERITED_COLOR_TAG = "InheritedColor";

    private final ItemStack[] items = new ItemStack[SLOT_COUNT];
    private final byte[] rotations = new byte[SLOT_COUNT];
    /**
     * -1 means undyed. Any other value is an RGB colour masked to 24 bits.
     */
    private int color = -1;
    /**
     * Kept true only while a color is set. setColor and loadAdditional both force it to false when
     * color is -1.
     */
    private boolean inheritedColor;
    private final DisplayGunSlot[] displaySlots = new DisplayGunSlot[SLOT_COUNT];

    public GunPegboardBlockEntity(BlockPos pos, BlockState blockState) {
        super(TYPE, pos, blockState);
        Arrays.fill(this.items, ItemStack.EMPTY);
    }

    @Override
    public ItemStack getItem(int slot) {
        // An item stored in a slot that the current state makes inactive reads as empty here.
        return GunPegboardSlotHelper.isSlotActive(this.getBlockState(), slot) ? items[slot] : ItemStack.EMPTY;
    }

    public int getColor() {
        return color;
    }

    public boolean hasInheritedColor() {
        return inheritedColor;
    }

    public void setColor(int color, boolean inheritedColor) {
        // Normalises the parameters in place. Any negative value becomes -1, and anything else
        // keeps its low 24 bits, so 0x7F123456 becomes 0x123456.
        color = color < 0 ? -1 : color & 16777215;
        inheritedColor = color >= 0 && inheritedColor;
        // A call that changes nothing sends no block update.
        if (this.color == color && this.inheritedColor == inheritedColor) {
            return;
        }

        this.color = color;
        this.inheritedColor = inheritedColor;
        if (this.level != null && !this.level.isClientSide()) {
            // Server only. Keeps the DYED block property in step with whether a color is set. This
            // new state leaves FACING and SHAPE as they were, so the setBlockState override below
            // drops nothing.
            this.level.setBlock(this.worldPosition, this.getBlockState().setValue(GunPegboardBlock.DYED, this.color >= 0), Block.UPDATE_ALL);
        }
        update();
    }

    @Override
    public int getRotation(int slot) {
        // Checks only the index range, not slot activity, so an inactive slot still reports its
        // stored rotation.
        return isValidSlot(slot) ? (rotations[slot] & 7) : 0;
    }

    @Override
    public DisplayGunSlot getDisplaySlot(int slot) {
        if (!isValidSlot(slot)) {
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
        return GunPegboardSlotHelper.getSlotFacing(this.getBlockState(), slot);
    }

    @Override
    public boolean isDisplayGlowing() {
        // Glow comes from the block type, since this entity type serves both the plain and the
        // glowing pegboard blocks.
        return this.getBlockState().getBlock() instanceof GunPegboardBlock block && block.isGlowing();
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
        if (GunPegboardSlotHelper.isSlotActive(this.getBlockState(), slot) && this.items[slot].isEmpty()) {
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
     * Batch insert that is all or nothing. It returns true only when every entry was placed.
     */
    public boolean setItems(Map<Integer, ItemStack> stacks) {
        // Rejects an empty map, or one with more entries than the board has slots.
        if (stacks.isEmpty() || stacks.size() > SLOT_COUNT) {
            return false;
        }
        // A validation pass runs first, so a single bad entry leaves the board untouched. Unlike
        // setItem, an empty stack here is rejected.
        for (Map.Entry<Integer, ItemStack> entry : stacks.entrySet()) {
            int slot = entry.getKey();
            if (!GunPegboardSlotHelper.isSlotActive(this.getBlockState(), slot) || entry.getValue().isEmpty() || !this.items[slot].isEmpty()) {
                return false;
            }
        }
        // Each stack is copied with its count forced to 1, and a single update covers the whole
        // batch.
        for (Map.Entry<Integer, ItemStack> entry : stacks.entrySet()) {
            int slot = entry.getKey();
            ItemStack insert = entry.getValue().copy();
            insert.setCount(1);
            this.items[slot] = insert;
            this.rotations[slot] = 0;
            this.displaySlotChanged(slot);
        }
        this.update();
        return true;
    }

    /**
     * 旋转物品
     */
    public boolean rotateItem(int slot) {
        if (GunPegboardSlotHelper.isSlotActive(this.getBlockState(), slot) && !this.items[slot].isEmpty()) {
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
        // Only the index range is checked, so an item stranded in an inactive slot can still be
        // dropped or removed.
        if (this.isValidSlot(slot) && !this.items[slot].isEmpty() && level != null) {
            // The item spawns on the side its own slot faces, which can differ between the two
            // faces.
            Direction facing = GunPegboardSlotHelper.getSlotFacing(this.getBlockState(), slot);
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
        if (level == null) {
            return;
        }
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (!items[i].isEmpty()) {
                // The facing is looked up per slot, so items from each face land on that face's
                // side.
                Direction direction = GunPegboardSlotHelper.getSlotFacing(this.getBlockState(), i);
                Block.popResource(this.level, this.worldPosition.relative(direction), this.items[i]);
                this.clearSlot(i);
            }
        }
        this.update();
    }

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
            this.level.sendBlockUpdated(this.worldPosition, state, state, Block.UPDATE_ALL);
        }
    }

    private static boolean isValidSlot(int slot) {
        return slot >= 0 && slot < SLOT_COUNT;
    }

    @Override
    public void setBlockState(BlockState newState) {
        // The old state is captured before super replaces it, so facings and activity can be
        // compared.
        BlockState oldState = this.getBlockState();
        super.setBlockState(newState);
        // Only FACING or SHAPE changes matter here. A change to another property, such as DYED,
        // does nothing in this override.
        if (oldState.getValue(GunPegboardBlock.FACING) != newState.getValue(GunPegboardBlock.FACING) || oldState.getValue(GunPegboardBlock.SHAPE) != newState.getValue(GunPegboardBlock.SHAPE)) {
            boolean changed = false;
            for (int i = 0; i < SLOT_COUNT; i++) {
                if (displaySlots[i] != null) {
                    // Every cached slot recomputes its transform, because any facing or shape
                    // change can move every slot.
                    displaySlots[i].transformed();
                }
                // 形状改变时，第二面坑位里的物品需要丢出来
                boolean isCornerRotation = i >= SLOTS_PER_FACE && oldState.getValue(GunPegboardBlock.SHAPE) != newState.getValue(GunPegboardBlock.SHAPE);
                // Runs on the server only, and clients learn the result through update. It drops
                // an item when its slot becomes inactive, or when a second-face slot sees a shape
                // change. The direction comes from oldState, so the item falls from the side it
                // hung on.
                if (this.level != null && !this.level.isClientSide() && !items[i].isEmpty() && (!GunPegboardSlotHelper.isSlotActive(newState, i) || isCornerRotation)) {
                    Direction direction = GunPegboardSlotHelper.getSlotFacing(oldState, i);
                    Block.popResource(this.level, this.worldPosition.relative(direction), this.items[i]);
                    this.clearSlot(i);
                    changed = true;
                }
            }
            // update runs only when at least one item was dropped.
            if (changed) {
                this.update();
            }
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // 3 is the NBT int type id. With no stored color, the board loads as undyed (-1).
        this.color = tag.contains(COLOR_TAG, 3) ? tag.getInt(COLOR_TAG) & 16777215 : -1;
        this.inheritedColor = this.color >= 0 && tag.getBoolean(INHERITED_COLOR_TAG);
        ItemStack[] oldItems = this.items.clone();
        byte[] oldRotations = this.rotations.clone();
        for (int i = 0; i < this.items.length; i++) {
            this.items[i] = ItemStack.EMPTY;
            this.rotations[i] = 0;
        }
        // Empty slots are never saved, so the reset above is what clears them. 9 and 10 are the
        // list and compound type ids.
        if (tag.contains(ITEMS_TAG, 9)) {
            ListTag list = tag.getList(ITEMS_TAG, 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag stackTag = list.getCompound(i);
                // Read as unsigned, so a negative byte becomes 128 to 255 and is discarded by
                // isValidSlot.
                int slot = stackTag.getByte(SLOT_TAG) & 255;
                if (this.isValidSlot(slot) && stackTag.contains(ITEM_TAG, 10)) {
                    this.items[slot] = ItemStack.parseOptional(registries, stackTag.getCompound(ITEM_TAG));
                }
            }
        }
        if (tag.contains(ROTATIONS_TAG, 7)) {
            byte[] savedRotations = tag.getByteArray(ROTATIONS_TAG);
            System.arraycopy(savedRotations, 0, this.rotations, 0, Math.min(savedRotations.length, this.rotations.length));
        }
        // Compares the current block shape with the shape name stored at save time. A missing or
        // non-corner name never triggers the flip.
        PegboardShape shape = this.getBlockState().getValue(GunPegboardBlock.SHAPE);
        String slotShape = tag.getString(SLOT_SHAPE_TAG);
        // 保存时的角落形状与当前左右相反时，按列镜像坑位并反转旋转
        boolean shouldFlipCorner = shape == PegboardShape.CORNER_LEFT && slotShape.equals(PegboardShape.CORNER_RIGHT.getSerializedName())
                || shape == PegboardShape.CORNER_RIGHT && slotShape.equals(PegboardShape.CORNER_LEFT.getSerializedName());
        // Works from clones, because writing in place would overwrite entries that have not been
        // read yet.
        if (shouldFlipCorner) {
            ItemStack[] savedItems = this.items.clone();
            byte[] savedSlotRotations = this.rotations.clone();
            for (int slot = 0; slot < SLOT_COUNT; slot++) {
                int column = slot % GRID_SIZE;
                // Mirrors the column within its row and face: column 0 swaps with 3, and column 1
                // with 2. For example, slot 17 has column 1, so 17 - 1 + 3 - 1 = 18.
                int flippedSlot = slot - (column) + (GRID_SIZE - 1) - column;
                this.items[flippedSlot] = savedItems[slot];
                // Negates the rotation modulo 8, so 1 becomes 7, 3 becomes 5, and 0 and 4 stay
                // put.
                this.rotations[flippedSlot] = (byte) (-savedSlotRotations[slot] & 7);
            }
        }
        // The notifications run after any flip, so cached slots compare against the final layout.
        for (int i = 0; i < this.displaySlots.length; i++) {
            DisplayGunSlot displaySlot = this.displaySlots[i];
            if (displaySlot != null) {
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
        // Records the shape, so a later load under the opposite corner shape knows to mirror.
        tag.putString(SLOT_SHAPE_TAG, this.getBlockState().getValue(GunPegboardBlock.SHAPE).getSerializedName());
        // Color and the inherited flag are written only when set. Load treats their absence as -1
        // and false.
        if (this.color >= 0) {
            tag.putInt(COLOR_TAG, this.color);
        }
        if (this.inheritedColor) {
            tag.putBoolean(INHERITED_COLOR_TAG, true);
        }
        ListTag list = new ListTag();
        for (int i = 0; i < this.items.length; i++) {
            if (!this.items[i].isEmpty()) {
                CompoundTag stackTag = new CompoundTag();
                stackTag.putByte(SLOT_TAG, (byte) i);
                stackTag.put(ITEM_TAG, this.items[i].saveOptional(registries));
                list.add(stackTag);
            }
        }
        tag.put(ITEMS_TAG, list);
        tag.putByteArray(ROTATIONS_TAG, this.rotations.clone());
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        this.saveAdditional(tag, registries);
        // Without the shape name, loadAdditional on the client never mirrors the slots, because it
        // receives the server's final layout as is.
        tag.remove(SLOT_SHAPE_TAG);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    public AABB getDisplayRenderBoundingBox() {
        // Same 5 by 5 by 5 render box as the display case, from pos minus 2 to pos plus 3 on each
        // axis.
        return new AABB(Vec3.atLowerCornerOf(this.worldPosition.offset(-(GRID_SIZE / 2), -(GRID_SIZE / 2), -(GRID_SIZE / 2))), Vec3.atLowerCornerOf(this.worldPosition.offset(GRID_SIZE / 2 + 1, GRID_SIZE / 2 + 1, GRID_SIZE / 2 + 1)));
    }
}
