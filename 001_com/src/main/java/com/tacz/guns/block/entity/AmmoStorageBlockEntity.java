/*
 * Keeps up to 27 distinct ammo kinds for an ammo storage block in one AmmoStorageInventory and
 * shares that inventory with players, the storage menu and Fabric item transfer. Most public
 * methods simply hand off to the inventory. The capacity comes from whichever storage block the
 * entity sits in, through getCapacityStacks. Every inventory change runs onInventoryChanged, which
 * marks the entity dirty and, on the server, prompts neighbours to read the comparator signal
 * again. The same inventory is written by saveAdditional and rebuilt by loadAdditional.
 */
package com.tacz.guns.block.entity;

import com.tacz.guns.api.item.IAmmo;
import com.tacz.guns.block.AmmoStorageBlock;
import com.tacz.guns.init.ModBlocks;
import com.tacz.guns.inventory.AmmoStorageInventory;
import com.tacz.guns.inventory.AmmoStorageMenu;
import com.tacz.guns.util.AmmoStorageHelper;

import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.base.SidedStorageBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

public class AmmoStorageBlockEntity extends BlockEntity implements ExtendedMenuProvider<BlockPos>, SidedStorageBlockEntity {
    /**
     * One type serves all three storage blocks; their different capacities come from
     * getCapacityStacks, not from the type.
     */
    public static final BlockEntityType<AmmoStorageBlockEntity> TYPE = new BlockEntityType<>(
            AmmoStorageBlockEntity::new,
            Set.of(ModBlocks.AMMO_STORAGE, ModBlocks.AMMO_STORAGE_GOLD, ModBlocks.AMMO_STORAGE_DIAMOND));

    // Maximum number of different ammo types one storage can hold.
    public static final int MAX_AMMO_TYPES = 9 * 3;

    /**
     * The inventory gets a reference to getCapacityStacks rather than a fixed number, the ammo
     * validity and stack-size rules from AmmoStorageHelper, and onInventoryChanged as its change
     * callback.
     */
    private final AmmoStorageInventory inventory = new AmmoStorageInventory(
            MAX_AMMO_TYPES,
            this::getCapacityStacks,
            AmmoStorageHelper::isValidAmmo,
            AmmoStorageHelper::getStackSize,
            this::onInventoryChanged);

    public AmmoStorageBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
    }

    public int insertAmmo(ItemStack sample, boolean simulate) {
        return inventory.insert(sample, simulate);
    }

    public ItemStack extractAmmo(ItemStack type, int amount, boolean simulate) {
        return inventory.extract(type, amount, simulate);
    }

    /**
     * Scans the stored contents in order and extracts from the first entry whose sample has the
     * requested ammo id, using that stored sample as the type; returns an empty stack when no
     * entry matches.
     */
    public ItemStack extractAmmo(Identifier ammoId, int amount, boolean simulate) {
        for (AmmoStorageInventory.Content content : inventory.getContents()) {
            if (ammoId.equals(AmmoStorageHelper.getAmmoId(content.sample()))) {
                return inventory.extract(content.sample(), amount, simulate);
            }
        }
        return ItemStack.EMPTY;
    }

    public int moveAmmoToInventory(Container container, int containerSize, ItemStack ammo, int amount) {
        return inventory.moveToInventory(container, containerSize, ammo, amount);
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

    public long getRemainingCapacity(ItemStack sample) {
        return inventory.getRemainingCapacity(sample);
    }

    public int getComparatorSignal() {
        return inventory.getComparatorSignal();
    }

    /**
     * Each check must pass: same level, entity not removed and still the one at this position (so
     * a menu closes once the block is replaced), and the player's squared distance to the block
     * centre at most 64, i.e. within 8 blocks.
     */
    public boolean stillValid(Player player) {
        return this.level != null
                && player.level() == this.level
                && !this.isRemoved()
                && this.level.getBlockEntity(this.worldPosition) == this
                && player.distanceToSqr(this.worldPosition.getX() + 0.5D, this.worldPosition.getY() + 0.5D, this.worldPosition.getZ() + 0.5D) <= 64.0D;
    }

    @Override
    public void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // The filter given to the inventory accepts only items implementing IAmmo.
        inventory.load(input, stack -> stack.getItem() instanceof IAmmo);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        inventory.save(output);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("gui.tacz.ammo_storage.title");
    }

    @Override
    public BlockPos getScreenOpeningData(ServerPlayer serverPlayer) {
        // The position is the extra data sent to the client when the menu opens.
        return this.worldPosition;
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new AmmoStorageMenu(containerId, playerInventory, this);
    }

    @Override
    public Storage<ItemVariant> getItemStorage(@Nullable Direction direction) {
        // The same storage is returned for every direction, including null, so all sides reach one
        // shared inventory.
        return inventory.storage;
    }

    /**
     * setChanged makes sure the new contents get saved; the neighbour update lets comparators read
     * getComparatorSignal again, and it is sent only on the server.
     */
    private void onInventoryChanged() {
        this.setChanged();
        if (this.level != null && !this.level.isClientSide()) {
            this.level.updateNeighbourForOutputSignal(this.worldPosition, this.getBlockState().getBlock());
        }
    }

    /**
     * Reads the current block state on every call, so the gold and diamond blocks report their own
     * capacity.
     */
    public int getCapacityStacks() {
        // Falls back to the iron tier's 216 stacks when the block is not an AmmoStorageBlock.
        return this.getBlockState().getBlock() instanceof AmmoStorageBlock storage ? storage.getCapacityStacks() : AmmoStorageBlock.IRON_CAPACITY_STACKS;
    }
}
