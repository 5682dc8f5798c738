/*
 * Runs a container screen for an ammo storage block: the player's main inventory and hotbar are
 * real slots, while stored ammo is exposed as a list of entries rather than slots. On the server,
 * broadcastChanges rebuilds the entry snapshot whenever the storage's revision, capacity, used
 * stacks or an entry's remaining capacity differ from what was last sent, and then pushes it to
 * the client. On the client, the same data arrives through setContents. Entry clicks come in
 * through handleInteraction, and slot shift-clicks come in through quickMoveStack; both move ammo
 * and then rebroadcast.
 */
package com.tacz.guns.inventory;

import com.tacz.guns.block.entity.AmmoStorageBlockEntity;
import com.tacz.guns.network.NetworkHandler;
import com.tacz.guns.network.message.ServerMessageAmmoStorageContents;
import com.tacz.guns.util.AmmoStorageHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public class AmmoStorageMenu extends AbstractContainerMenu {
    /**
     * Builds the client-side menu with no block entity and ignores the decoded BlockPos, so a
     * client menu only shows what setContents delivers.
     */
    public static final ExtendedMenuType<AmmoStorageMenu, BlockPos> TYPE = new ExtendedMenuType<>(
            (containerId, inventory, pos) -> new AmmoStorageMenu(containerId, inventory),
            BlockPos.STREAM_CODEC
    );

    public static final int STORAGE_ROWS = 3;
    public static final int STORAGE_COLUMNS = 9;
    /**
     * Despite the name, these 27 slots are the player's main inventory (inventory slots 9–35, menu
     * indices 0–26); menu indices 27–35 are the hotbar.
     */
    public static final int STORAGE_SLOT_COUNT = STORAGE_ROWS * STORAGE_COLUMNS;
    public static final int STATUS_HEIGHT = 26;
    public static final int STORAGE_Y = STATUS_HEIGHT + 18;
    public static final int INVENTORY_X = 8;
    /**
     * Worked layout: STORAGE_Y = 26 + 18 = 44, INVENTORY_Y = 44 + 3 * 18 + 13 = 111, HOTBAR_Y =
     * 111 + 58 = 169.
     */
    public static final int INVENTORY_Y = STORAGE_Y + STORAGE_ROWS * 18 + 13;
    public static final int HOTBAR_Y = INVENTORY_Y + 58;

    private final Inventory playerInventory;
    @Nullable
    private final AmmoStorageBlockEntity storage;
    private List<AmmoStorageEntry> entries = List.of();
    /**
     * Revision last sent; the initial -1 makes the first broadcast rebuild unless the storage
     * itself reports -1.
     */
    private long sentRevision = -1;
    private int capacityStacks;
    private long usedStacks;
    /**
     * Only ever increments, so ids are not reused within one open menu.
     */
    private int nextEntryId;

    public AmmoStorageMenu(int containerId, Inventory playerInventory) {
        this(containerId, playerInventory, null);
    }

    public AmmoStorageMenu(int containerId, Inventory playerInventory, @Nullable AmmoStorageBlockEntity storage) {
        super(TYPE, containerId);
        this.playerInventory = playerInventory;
        this.storage = storage;
        // For example, row 1, column 2 becomes inventory slot 2 + 9 + 9 = 20, drawn at x 44, y
        // 129.
        for (int row = 0; row < STORAGE_ROWS; row++) {
            for (int column = 0; column < STORAGE_COLUMNS; column++) {
                addSlot(new Slot(
                        playerInventory,
                        column + row * STORAGE_COLUMNS + 9,
                        INVENTORY_X + column * 18,
                        INVENTORY_Y + row * 18
                ));
            }
        }
        // Hotbar inventory slots 0–8 become menu indices 27–35.
        for (int column = 0; column < STORAGE_COLUMNS; column++) {
            addSlot(new Slot(playerInventory, column, INVENTORY_X + column * 18, HOTBAR_Y));
        }
    }

    public List<AmmoStorageEntry> getEntries() {
        return this.entries;
    }

    public int getCapacityStacks() {
        return capacityStacks;
    }

    public long getUsedStacks() {
        return usedStacks;
    }

    public void setContents(int capacityStacks, long usedStacks, List<AmmoStorageEntry> entries) {
        // Only the client accepts pushed contents, so the server's own snapshot is never
        // overwritten.
        if (this.playerInventory.player.level().isClientSide()) {
            this.capacityStacks = capacityStacks;
            this.usedStacks = usedStacks;
            this.entries = List.copyOf(entries);
        }
    }

    @Override
    public void broadcastChanges() {
        super.broadcastChanges();
        // Client menus have no storage and rely on setContents instead.
        if (storage == null) {
            return;
        }
        int currentCapacity = storage.getCapacityStacks();
        long currentUsed = storage.getUsedStacks();
        // Remaining capacity is compared per entry because it is part of the sent data but is not
        // covered by the revision check.
        if (storage.getInventoryRevision() == sentRevision
                && currentCapacity == capacityStacks
                && currentUsed == usedStacks
                && entries.stream().noneMatch(entry -> entry.remainingCapacity()
                        != storage.getRemainingCapacity(entry.sample()))) {
            return;
        }

        List<AmmoStorageEntry> snapshot = new ArrayList<>();
        for (AmmoStorageInventory.Content content : storage.getContents()) {
            // Reuses the id of a previous entry with the same item and components, so client
            // references to an entry survive a rebuild; otherwise a fresh id is taken.
            int id = -1;
            for (AmmoStorageEntry previous : entries) {
                if (ItemStack.isSameItemSameComponents(previous.sample(), content.sample())) {
                    id = previous.id();
                    break;
                }
            }

            if (id < 0) {
                id = nextEntryId++;
            }
            snapshot.add(new AmmoStorageEntry(
                    id,
                    content.sample(),
                    content.count(),
                    storage.getRemainingCapacity(content.sample())
            ));
        }
        // Order is the helper's sort key, then the ammo id as text, then the component map as
        // text; String.valueOf turns a null id into "null" instead of failing.
        snapshot.sort(Comparator
                .comparingInt((AmmoStorageEntry entry) -> AmmoStorageHelper.getSort(entry.sample()))
                .thenComparing(entry -> String.valueOf(AmmoStorageHelper.getAmmoId(entry.sample())))
                .thenComparing(entry -> String.valueOf(entry.sample().getComponents())));
        entries = List.copyOf(snapshot);
        capacityStacks = currentCapacity;
        usedStacks = currentUsed;
        sentRevision = storage.getInventoryRevision();

        // Sends only when the client has registered this message type.
        if (playerInventory.player instanceof ServerPlayer serverPlayer
                && ServerPlayNetworking.canSend(serverPlayer, ServerMessageAmmoStorageContents.TYPE)) {
            NetworkHandler.sendToClientPlayer(
                    new ServerMessageAmmoStorageContents(containerId, capacityStacks, usedStacks, entries),
                    serverPlayer
            );
        }
    }

    public void handleInteraction(Player player, int entryId, Action action) {
        // Interactions are dropped unless this menu is the player's open menu and the player is
        // alive, not spectating and still in range.
        if (storage == null || player.containerMenu != this || player.isSpectator()
                || !player.isAlive() || !stillValid(player)) {
            return;
        }
        // The entry is null for an unknown id, which still lets a carried stack be inserted.
        AmmoStorageEntry entry = entries.stream().filter(candidate -> candidate.id() == entryId).findFirst().orElse(null);

        if (action == Action.QUICK_MOVE) {
            if (entry != null) {
                // Pulls up to one transfer stack of that ammo into the player's inventory.
                storage.moveAmmoToInventory(playerInventory, Inventory.INVENTORY_SIZE, entry.sample(), getTransferStackSize(entry));
            }
        } else if (!getCarried().isEmpty()) {
            ItemStack carried = getCarried();
            // With a stack on the cursor, PICKUP_HALF inserts one item and PICKUP inserts all; for
            // example, carrying 40 when the storage accepts 30 leaves 10 on the cursor.
            int insertAmount = action == Action.PICKUP_HALF ? 1 : carried.getCount();
            ItemStack toInsert = carried.copyWithCount(insertAmount);
            int inserted = storage.insertAmmo(toInsert, false);
            if (inserted > 0) {
                setCarried(carried.copyWithCount(carried.getCount() - inserted));
            }
        } else if (entry != null) {
            // Simulates taking one transfer stack first; half rounds up, so 7 available gives 3 +
            // 1 = 4.
            int simulated = storage.extractAmmo(entry.sample(), getTransferStackSize(entry), true).getCount();
            int toExtract = action == Action.PICKUP_HALF ? simulated / 2 + simulated % 2 : simulated;
            setCarried(storage.extractAmmo(entry.sample(), toExtract, false));
        }

        broadcastChanges();
    }

    private int getTransferStackSize(AmmoStorageEntry entry) {
        // For example, a 64-slot limit and an item that stacks to 16 gives 16.
        return Math.min(playerInventory.getMaxStackSize(), entry.sample().getMaxStackSize());
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        if (storage == null || player.containerMenu != this || !player.isAlive()
                || slotIndex < 0 || slotIndex >= slots.size()
                || player.isSpectator() || !stillValid(player)) {
            return ItemStack.EMPTY;
        }

        Slot slot = slots.get(slotIndex);
        ItemStack slotStack = slot.getItem();
        if (slotStack.isEmpty()) {
            return ItemStack.EMPTY;
        }

        ItemStack original = slotStack.copy();
        // Valid ammo from any slot goes straight into the storage and the slot shrinks by the
        // amount accepted; other items only shuffle between the main inventory (0–26) and the
        // hotbar (27–35).
        if (AmmoStorageHelper.isValidAmmo(slotStack)) {
            int count = storage.insertAmmo(slotStack, false);
            if (count == 0) {
                return ItemStack.EMPTY;
            }
            slotStack.shrink(count);
        } else {
            int start = slotIndex < STORAGE_SLOT_COUNT ? STORAGE_SLOT_COUNT : 0;
            int end = slotIndex < STORAGE_SLOT_COUNT ? STORAGE_SLOT_COUNT + STORAGE_COLUMNS : STORAGE_SLOT_COUNT;
            if (!moveItemStackTo(slotStack, start, end, false)) {
                return ItemStack.EMPTY;
            }
        }

        // An emptied slot is cleared through setByPlayer; a partly moved stack is marked changed.
        if (slotStack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        slot.onTake(player, slotStack);
        broadcastChanges();
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // The client always reports valid; on the server, a menu without storage is never valid.
        return player.level().isClientSide() || storage != null && storage.stillValid(player);
    }

    /**
     * PICKUP takes or inserts a full amount, PICKUP_HALF takes half rounded up or inserts one, and
     * QUICK_MOVE sends a stack to the inventory.
     */
    public enum Action {
        PICKUP,
        PICKUP_HALF,
        QUICK_MOVE
    }
}
