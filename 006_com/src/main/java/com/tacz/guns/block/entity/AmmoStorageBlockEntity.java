/*
 * Keeps one storage block's ammo in an AmmoStorageInventory of up to 27 distinct ammo types, whose
 * total size in stacks is read from the block it sits in. The public insert, extract and move
 * methods all forward to that inventory, and every change comes back through onInventoryChanged to
 * mark the block for saving and refresh comparators. The inventory is saved under "Entries" and is
 * offered to other blocks as the Forge item-handler capability through a LazyOptional. That
 * optional must be invalidated and rebuilt in step with the capability lifecycle.
 */
package com.tacz.guns.block.entity;

import com.tacz.guns.block.AmmoStorageBlock;
import com.tacz.guns.init.ModBlocks;
import com.tacz.guns.inventory.AmmoStorageInventory;
import com.tacz.guns.inventory.AmmoStorageMenu;
import com.tacz.guns.util.AmmoStorageHelper;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AmmoStorageBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * One type serves all three storage block variants, so getCapacityStacks must tell them apart
     * through the block state.
     */
    public static final BlockEntityType<AmmoStorageBlockEntity> TYPE = BlockEntityType.Builder.m_155273_(AmmoStorageBlockEntity::new, new Block[]{ModBlocks.AMMO_STORAGE.get(), ModBlocks.AMMO_STORAGE_GOLD.get(), ModBlocks.AMMO_STORAGE_DIAMOND.get()}).m_58966_(null);

    /**
     * 9 * 3 = 27 distinct ammo types, one 9x3 grid.
     */
    public static final int MAX_AMMO_TYPES = 9 * 3;

    /**
     * Capacity is passed as a method reference rather than a number, so the inventory reads the
     * current block's limit each time instead of a value fixed at construction.
     */
    private final AmmoStorageInventory inventory = new AmmoStorageInventory(
            MAX_AMMO_TYPES,
            this::getCapacityStacks,
            AmmoStorageHelper::isValidAmmo,
            AmmoStorageHelper::getStackSize,
            this::onInventoryChanged
    );
    /**
     * Not final because reviveCaps must replace it: an invalidated LazyOptional stays invalid.
     */
    private LazyOptional<IItemHandler> itemHandler = LazyOptional.of(() -> inventory);

    public AmmoStorageBlockEntity(BlockPos pos, BlockState blockState) {
        super(TYPE, pos, blockState);
    }

    public int insertAmmo(ItemStack stack, boolean simulate) {
        return inventory.insert(stack, simulate);
    }

    public ItemStack extractAmmo(ItemStack sample, int count, boolean simulate) {
        return inventory.extract(sample, count, simulate);
    }

    /**
     * Finds the first stored entry whose sample has the requested ammo id and extracts by that
     * sample. It returns an empty stack when no entry matches, including when the storage is
     * empty.
     */
    public ItemStack extractAmmo(ResourceLocation ammoId, int count, boolean simulate) {
        for (AmmoStorageInventory.Content content : inventory.getContents()) {
            if (ammoId.equals(AmmoStorageHelper.getAmmoId(content.sample()))) {
                return inventory.extract(content.sample(), count, simulate);
            }
        }
        return ItemStack.f_41583_;
    }

    public int moveAmmoToInventory(Container container, int playerSlot, ItemStack template, int maxAmount) {
        return inventory.moveToInventory(container, playerSlot, template, maxAmount);
    }

    public List<AmmoStorageInventory.Content> getContents() {
        return inventory.getContents();
    }

    public long getInventoryRevision() {
        return inventory.getRevision();
    }

    public long getUsedStacks() {
        return inventory.getUsedStacks();
    }

    public long getRemainingCapacity(ItemStack containedSample) {
        return inventory.getRemainingCapacity(containedSample);
    }

    public int getComparatorSignal() {
        return inventory.getComparatorSignal();
    }

    /**
     * Passes only while this very instance is still the block entity at its position and the
     * player's squared distance to the block centre is at most 64, which is 8 blocks.
     */
    public boolean stillValid(Player player) {
        return this.f_58857_ != null && this.f_58857_.m_7702_(this.f_58858_) == this
                && player.m_20275_((double) this.f_58858_.m_123341_() + 0.5, (double) this.f_58858_.m_123342_() + 0.5, (double) this.f_58858_.m_123343_() + 0.5) <= 64.0;
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Type 10 asks for a list of compound tags, matching what save writes under the same
        // "Entries" key.
        inventory.load(tag.m_128437_("Entries", 10));
    }

    @Override
    protected void m_183515_(CompoundTag pTag) {
        super.m_183515_(pTag);
        pTag.m_128365_("Entries", inventory.save());
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("gui.tacz.ammo_storage.title");
    }

    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player) {
        return new AmmoStorageMenu(containerId, playerInventory, this);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        // Invalidating tells holders of the capability to drop their reference once the block
        // entity is removed or unloaded.
        itemHandler.invalidate();
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        itemHandler = LazyOptional.of(() -> inventory);
    }

    @NotNull
    @Override
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // A removed block entity exposes no handler. The side is ignored, so every face reaches
        // the same inventory.
        if (!this.m_58901_() && cap == ForgeCapabilities.ITEM_HANDLER) {
            return itemHandler.cast();
        }
        return super.getCapability(cap, side);
    }

    /**
     * Called by the inventory after each change so the new contents are saved.
     */
    private void onInventoryChanged() {
        this.m_6596_();
        // Only the server updates neighbours for the output signal, so comparators re-read
        // getComparatorSignal.
        if (this.f_58857_ != null && !this.f_58857_.m_5776_()) {
            this.f_58857_.m_46717_(this.f_58858_, this.m_58900_().m_60734_());
        }
    }

    public int getCapacityStacks() {
        // Falls back to 24 * 9 = 216 stacks if the block state is not an AmmoStorageBlock.
        return this.m_58900_().m_60734_() instanceof AmmoStorageBlock block ? block.getCapacityStacks() : 24 * 9;
    }
}
