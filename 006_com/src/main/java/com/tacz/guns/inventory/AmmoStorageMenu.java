/*
 * Backs an ammo storage screen whose menu holds only the player's 36 inventory slots, while stored
 * ammo is shown as a list of entries built from the block entity. When a block entity is attached,
 * m_38946_ compares the storage revision, capacity, used stacks and each entry's remaining
 * capacity with what was last sent. On any change it rebuilds and sorts the entries and sends them
 * to the player, and setContents stores those values on the receiving side. Entry clicks arrive
 * through handleInteraction by entry id, shift-clicks on player slots go through m_7648_, and both
 * end by calling m_38946_ so changes are pushed at once.
 */
package com.tacz.guns.inventory;

import com.tacz.guns.block.entity.AmmoStorageBlockEntity;
import com.tacz.guns.init.ModContainer;
import com.tacz.guns.network.NetworkHandler;
import com.tacz.guns.network.message.ServerMessageAmmoStorageContents;
import com.tacz.guns.util.AmmoStorageHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public class AmmoStorageMenu extends AbstractContainerMenu {
    public static final int STORAGE_ROWS = 3;
    public static final int STORAGE_COLUMNS = 9;
    public static final int STORAGE_SLOT_COUNT = STORAGE_ROWS * STORAGE_COLUMNS;
    public static final int STATUS_HEIGHT = 26;
    public static final int STORAGE_Y = 44;
    public static final int INVENTORY_X = 8;
    public static final int INVENTORY_Y = 111;
    public static final int HOTBAR_Y = 169;

    private final Inventory playerInventory;
    @Nullable
    private final AmmoStorageBlockEntity storage;
    /**
     * Always replaced by an immutable List.copyOf result, so getEntries can return it without
     * exposing a mutable list.
     */
    private List<AmmoStorageEntry> entries = List.of();
    /**
     * Starts at -1, so the first m_38946_ check fails unless the storage revision is itself -1,
     * forcing an initial send.
     */
    private long sentRevision = -1;
    private int capacityStacks;
    private long usedStacks;
    /**
     * Counter for entry ids not seen before; ids are only handed out upward and never reused
     * within this menu.
     */
    private int nextEntryId;

    public AmmoStorageMenu(int id, Inventory playerInventory) {
        this(id, playerInventory, null);
    }

    public AmmoStorageMenu(int id, Inventory playerInventory, @Nullable AmmoStorageBlockEntity storage) {
        super(ModContainer.AMMO_STORAGE_MENU.get(), id);
        this.playerInventory = playerInventory;
        this.storage = storage;

        // Menu slots 0–26 map to player inventory indices 9–35, e.g. row 1, col 2 gives index 2 +
        // 9 + 9 = 20 at x 44, y 129.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                this.m_38897_(new Slot(playerInventory, col + row * 9 + 9, INVENTORY_X + col * 18, INVENTORY_Y + row * 18));
            }
        }
        // Menu slots 27–35 map to inventory indices 0–8, placed at y 169, four pixels below the
        // last main row, which ends at 111 + 3 * 18 = 165.
        for (int col = 0; col < 9; col++) {
            this.m_38897_(new Slot(playerInventory, col, INVENTORY_X + col * 18, HOTBAR_Y));
        }
    }

    public List<AmmoStorageEntry> getEntries() {
        return this.entries;
    }

    public int getCapacityStacks() {
        return this.capacityStacks;
    }

    public long getUsedStacks() {
        return this.usedStacks;
    }

    public void setContents(int capacityStacks, long usedStacks, List<AmmoStorageEntry> entries) {
        // Values are taken only when the player's level returns true from m_5776_; otherwise the
        // call is ignored and the fields change only in m_38946_.
        if (this.playerInventory.f_35978_.m_9236_().m_5776_()) {
            this.capacityStacks = capacityStacks;
            this.usedStacks = usedStacks;
            this.entries = List.copyOf(entries);
        }
    }

    @Override
    public void m_38946_() {
        super.m_38946_();
        if (this.storage == null) {
            return;
        }
        int currentCapacity = this.storage.getCapacityStacks();
        long currentUsed = this.storage.getUsedStacks();
        // A revision match alone is not enough: remaining capacity per sample can change without a
        // new revision, so each entry is rechecked against the storage.
        if (this.storage.getInventoryRevision() == this.sentRevision
                && currentCapacity == this.capacityStacks
                && currentUsed == this.usedStacks
                && this.entries.stream().noneMatch(
                        entry -> entry.remainingCapacity() != this.storage.getRemainingCapacity(entry.sample()))) {
            return;
        }
        List<AmmoStorageEntry> newEntries = new ArrayList<>();
        for (AmmoStorageInventory.Content content : this.storage.getContents()) {
            int id = -1;
            // An entry keeps the id of an earlier entry whose sample matches, so an entryId sent
            // with a click still points to the same ammo after re-sorting.
            for (AmmoStorageEntry oldEntry : this.entries) {
                if (ItemStack.m_150942_(oldEntry.sample(), content.sample())) {
                    id = oldEntry.id();
                    break;
                }
            }
            if (id < 0) {
                id = this.nextEntryId++;
            }
            newEntries.add(new AmmoStorageEntry(id, content.sample(), content.count(),
                    this.storage.getRemainingCapacity(content.sample())));
        }
        // Ordered by sort key, then ammo id text, then tag text; String.valueOf turns a null id or
        // tag into "null" instead of failing.
        newEntries.sort(Comparator.comparingInt((AmmoStorageEntry entry) -> AmmoStorageHelper.getSort(entry.sample()))
                .thenComparing(entry -> String.valueOf(AmmoStorageHelper.getAmmoId(entry.sample())))
                .thenComparing(entry -> String.valueOf(entry.sample().m_41783_())));
        this.entries = List.copyOf(newEntries);
        this.capacityStacks = currentCapacity;
        this.usedStacks = currentUsed;
        this.sentRevision = this.storage.getInventoryRevision();
        NetworkHandler.sendToClientPlayer(
                new ServerMessageAmmoStorageContents(this.f_38840_, this.capacityStacks, this.usedStacks, this.entries),
                this.playerInventory.f_35978_);
    }

    public void handleInteraction(Player player, int entryId, Action action) {
        // Ignores clicks from a player who is not using this menu, is a spectator, is dead, or
        // fails m_6875_.
        if (this.storage == null || player.f_36096_ != this || player.m_5833_() || !player.m_6084_()
                || !this.m_6875_(player)) {
            return;
        }
        // A stale or unknown id yields null, which makes quick-move and extraction do nothing.
        AmmoStorageEntry entry = this.entries.stream().filter(it -> it.id() == entryId).findFirst().orElse(null);
        if (action == Action.QUICK_MOVE) {
            if (entry != null) {
                // Moves up to one transfer stack of this ammo into the player inventory, passing
                // 36 as the slot count.
                this.storage.moveAmmoToInventory(this.playerInventory, 36, entry.sample(),
                        this.getTransferStackSize(entry));
            }
        } else {
            if (!this.m_142621_().m_41619_()) {
                ItemStack carried = this.m_142621_();
                // PICKUP_HALF deposits a single item from the carried stack, PICKUP deposits all
                // of it.
                int amount = action == Action.PICKUP_HALF ? 1 : carried.m_41613_();
                int accepted = this.storage.insertAmmo(carried.m_255036_(amount), false);
                if (accepted > 0) {
                    // The carried stack is replaced by a copy reduced by what was accepted, e.g.
                    // carrying 40 and accepting 1 leaves 39.
                    this.m_142503_(carried.m_255036_(carried.m_41613_() - accepted));
                }
            } else if (entry != null) {
                int available = this.storage.extractAmmo(entry.sample(), this.getTransferStackSize(entry), true)
                        .m_41613_();
                // The simulated extraction gives what is actually available; half rounds up, e.g.
                // 7 available gives 3 + 1 = 4.
                int amount = action == Action.PICKUP_HALF ? available / 2 + available % 2 : available;
                this.m_142503_(this.storage.extractAmmo(entry.sample(), amount, false));
            }
        }
        this.m_38946_();
    }

    private int getTransferStackSize(AmmoStorageEntry entry) {
        // The smaller of the inventory's max stack size and the ammo item's max stack size.
        return Math.min(this.playerInventory.m_6893_(), entry.sample().m_41741_());
    }

    @Override
    public ItemStack m_7648_(Player player, int sourceIndex) {
        if (this.storage == null || sourceIndex < 0 || sourceIndex >= this.f_38839_.size() || player.m_5833_()
                || !this.m_6875_(player)) {
            return ItemStack.f_41583_;
        }
        Slot source = this.f_38839_.get(sourceIndex);
        ItemStack stack = source.m_7993_();
        if (stack.m_41619_()) {
            return ItemStack.f_41583_;
        }
        ItemStack original = stack.m_41777_();
        // Valid ammo always goes into storage; other stacks move between the main rows (0–26) and
        // the hotbar (27–35), since STORAGE_SLOT_COUNT equals 27 here.
        if (AmmoStorageHelper.isValidAmmo(stack)) {
            int accepted = this.storage.insertAmmo(stack, false);
            if (accepted == 0) {
                return ItemStack.f_41583_;
            }
            stack.m_41774_(accepted);
        } else if (!this.m_38903_(stack, sourceIndex < STORAGE_SLOT_COUNT ? STORAGE_SLOT_COUNT : 0,
                sourceIndex < STORAGE_SLOT_COUNT ? 36 : STORAGE_SLOT_COUNT, false)) {
            return ItemStack.f_41583_;
        }
        if (stack.m_41619_()) {
            source.m_269060_(ItemStack.f_41583_);
        } else {
            source.m_6654_();
        }
        source.m_142406_(player, stack);
        this.m_38946_();
        // Returns an empty stack whenever nothing moved, and otherwise the stack as it was before
        // moving.
        return original;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Valid on the side where m_5776_ is true; elsewhere a block entity must be attached and
        // its stillValid check must accept the player.
        return player.m_9236_().m_5776_() || this.storage != null && this.storage.stillValid(player);
    }

    public enum Action {
        PICKUP,
        PICKUP_HALF,
        QUICK_MOVE
    }
}
