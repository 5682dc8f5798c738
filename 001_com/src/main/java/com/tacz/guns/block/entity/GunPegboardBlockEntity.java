/*
 * Gives the gun pegboard up to 32 slots, which exist or not according to the board's shape through
 * GunPegboardSlotHelper. It also stores an optional dye color, mirrored into the DYED block state
 * and handed to rendering as render data. When the shape changes on the server, items in slots
 * that stop existing are dropped. On load, slot data saved by the opposite corner shape is
 * mirrored into the current layout.
 */
package com.tacz.guns.block.entity;

import com.tacz.guns.block.GunPegboardBlock;
import com.tacz.guns.block.GunPegboardSlotHelper;
import com.tacz.guns.block.PegboardShape;
import com.tacz.guns.init.ModBlocks;

import java.util.Set;

import net.fabricmc.fabric.api.blockgetter.v2.RenderDataBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class GunPegboardBlockEntity extends DisplayRackBlockEntity implements RenderDataBlockEntity {
    /**
     * Room for two faces of SLOTS_PER_FACE slots.
     */
    public static final int SLOT_COUNT = 32;

    public static final BlockEntityType<GunPegboardBlockEntity> TYPE = new BlockEntityType<>(
            GunPegboardBlockEntity::new,
            Set.of(ModBlocks.GUN_PEGBOARD, ModBlocks.GLOW_GUN_PEGBOARD));

    /**
     * -1 means undyed; any other value is a 24-bit RGB in 0 to 0xFFFFFF.
     */
    private int color = -1;
    /** True when the color was inherited rather than set directly. */
    private boolean inheritedColor;

    public GunPegboardBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state, SLOT_COUNT);
    }

    @Override
    protected boolean active(BlockState state, int slot) {
        return GunPegboardSlotHelper.isSlotActive(state, slot);
    }

    @Override
    public Direction getSlotFacing(BlockState state, int slot) {
        return GunPegboardSlotHelper.getSlotFacing(state, slot);
    }

    @Override
    public boolean isGlowing() {
        return getBlockState().getBlock() instanceof GunPegboardBlock board && board.isGlowing();
    }

    public int getColor() {
        return color;
    }

    public boolean hasInheritedColor() {
        return inheritedColor;
    }

    @Override
    public Integer getRenderData() {
        // Hands the color, -1 included, to client rendering.
        return color;
    }

    public void setColor(int rgb, boolean inherited) {
        // Any negative input clears the color; otherwise the top byte is dropped, e.g. 0x12ABCDEF
        // becomes 0xABCDEF. The color cannot count as inherited without a color, and an unchanged
        // pair returns early with no updates sent.
        int newColor = rgb < 0 ? -1 : rgb & 0xFFFFFF;
        boolean newInherited = inherited && newColor >= 0;
        if (newColor == this.color && newInherited == this.inheritedColor) {
            return;
        }
        this.color = newColor;
        this.inheritedColor = newInherited;
        if (this.level != null && !this.level.isClientSide()) {
            // On the server, DYED follows whether a color is set.
            this.level.setBlock(this.worldPosition, this.getBlockState().setValue(GunPegboardBlock.DYED, this.color >= 0), Block.UPDATE_ALL);
        }
        changedAndSync();
    }

    @Override
    public void setBlockState(BlockState state) {
        // Captured before the super call replaces it, because drops need the old faces.
        BlockState oldState = getBlockState();
        super.setBlockState(state);
        if (this.level == null || this.level.isClientSide()
                || oldState.getValue(GunPegboardBlock.SHAPE) == state.getValue(GunPegboardBlock.SHAPE)) {
            return;
        }
        // on a shape change, items beyond the first face or in slots the new shape lacks are dropped
        boolean dropped = false;
        for (int slot = 0; slot < slotCount(); slot++) {
            if (items[slot].isEmpty()) {
                continue;
            }
            // Slots 16 and above are dropped under any new shape; lower slots are dropped only if
            // the new shape does not have them.
            if (slot >= SLOTS_PER_FACE || !active(state, slot)) {
                removeSlot(slot, oldState, true);
                dropped = true;
            }
        }
        if (dropped) {
            changedAndSync();
        }
    }

    @Override
    public void loadAdditional(ValueInput data) {
        super.loadAdditional(data);
        int oldColor = this.color;
        int stored = data.getIntOr("Color", -1);
        // Masked the same way as setColor, with -1 kept as undyed.
        this.color = stored < 0 ? -1 : stored & 0xFFFFFF;
        this.inheritedColor = this.color >= 0 && data.getBooleanOr("InheritedColor", false);
        // data saved by the opposite corner shape is mirrored within each row, rotations included
        PegboardShape shape = getBlockState().getValue(GunPegboardBlock.SHAPE);
        String savedShape = data.getStringOr("SlotShape", "");
        if (shape == PegboardShape.CORNER_LEFT && savedShape.equals("corner_right")
                || shape == PegboardShape.CORNER_RIGHT && savedShape.equals("corner_left")) {
            ItemStack[] originalItems = items.clone();
            byte[] originalRotations = rotations.clone();
            for (int slot = 0; slot < slotCount(); slot++) {
                // Each row of four is reversed: slot 5 has base 4 and goes to 4 + 3 - 1 = 6, and
                // slot 4 goes to 7. Working from clones keeps early writes from overwriting
                // sources still to be read.
                int base = slot - slot % GRID_SIZE;
                int mirrored = base + GRID_SIZE - 1 - slot % GRID_SIZE;
                items[mirrored] = originalItems[slot];
                // Rotation steps are negated modulo 8, e.g. 3 becomes 5 and 0 stays 0.
                rotations[mirrored] = (byte) (-originalRotations[slot] & 7);
            }
        }
        // On the client, a changed color makes the level refresh the block so the new tint from
        // getRenderData is picked up.
        if (this.color != oldColor && this.level != null && this.level.isClientSide()) {
            this.level.sendBlockUpdated(this.worldPosition, null, null, 0);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput data) {
        super.saveAdditional(data);
        // An undyed board writes no Color, and loading then falls back to -1.
        if (this.color >= 0) {
            data.putInt("Color", this.color);
        }
        if (this.inheritedColor) {
            data.putBoolean("InheritedColor", true);
        }
        // Records the layout the slots were saved in, which loadAdditional compares to decide on
        // mirroring.
        data.putString("SlotShape", getBlockState().getValue(GunPegboardBlock.SHAPE).getSerializedName());
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // without the SlotShape marker the client never mirrors synced slots
        tag.remove("SlotShape");
        return tag;
    }
}
