/*
 * Takes rounds out of a gun stack on the server and hands them back to the shooter. It counts
 * rounds from the magazine plus, if asked, the chambered round. Returned rounds go to one of three
 * places: the gun's dummy-ammo counter, a registered custom ammo source, or real ammo items. Real
 * items fill matching ammo boxes first, then the inventory, and any overflow is dropped in the
 * world. When the shooter's ammo is not checked, the ammo is infinite or the gun uses fuel, the
 * rounds are simply removed. The gun's counts are lowered only afterwards, by the amount actually
 * returned.
 */
package com.tacz.guns.util;

import cn.syvenia.tacz.util.itemhandler.IItemHandler;
import cn.syvenia.tacz.util.itemhandler.ItemHandlerHelper;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.item.IAmmoBox;
import com.tacz.guns.api.item.ammo.AmmoSourceRegistry;
import com.tacz.guns.api.item.builder.AmmoItemBuilder;
import com.tacz.guns.api.item.gun.AbstractGunItem;
import com.tacz.guns.config.sync.SyncConfig;
import com.tacz.guns.resource.index.CommonAmmoIndex;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.data.gun.Bolt;
import com.tacz.guns.resource.pojo.data.gun.FeedType;
import com.tacz.guns.resource.pojo.data.gun.GunReloadData;

import java.util.OptionalInt;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class GunAmmoUnloadHelper {
    private GunAmmoUnloadHelper() {
    }

    /**
     * A count of -1 unloads the whole magazine; anything below -1 unloads nothing. Returns how
     * many rounds were removed. Example: 30 loaded, count 10, closed bolt with a chambered round
     * gives a request of 11.
     */
    public static int unloadAmmo(LivingEntity shooter, ItemStack gunStack, AbstractGunItem iGun, CommonGunIndex index, boolean unloadBarrelAmmo, int count) {
        // Guns that feed straight from the inventory hold no loaded rounds to unload.
        if (!(shooter.level() instanceof ServerLevel level) || count < -1 || iGun.useInventoryAmmo(gunStack)) {
            return 0;
        }
        int current = Math.max(0, iGun.getCurrentAmmoCount(gunStack));
        int magazineUnload = count == -1 ? current : Math.min(count, current);
        // An open-bolt gun's chambered round is never counted here.
        boolean unloadedBarrel = unloadBarrelAmmo && index.getGunData().getBolt() != Bolt.OPEN_BOLT && iGun.hasBulletInBarrel(gunStack);
        // Summing as a long keeps a magazine of Integer.MAX_VALUE plus one barrel round from
        // wrapping to a negative number.
        long requestedLong = (long) magazineUnload + (unloadedBarrel ? 1 : 0);
        if (requestedLong <= 0 || requestedLong > Integer.MAX_VALUE) {
            return 0;
        }

        int requested = (int) requestedLong;
        GunReloadData reloadData = index.getGunData().getReloadData();
        // When this is false, unloaded stays equal to requested, so the rounds leave the gun
        // without being returned anywhere.
        boolean needReturnAmmo = IGunOperator.fromLivingEntity(shooter).needCheckAmmo()
                && !reloadData.isInfinite()
                && reloadData.getType() != FeedType.FUEL;
        int unloaded = requested;
        if (needReturnAmmo && iGun.useDummyAmmo(gunStack)) {
            long maxAmount = iGun.hasMaxDummyAmmo(gunStack) ? iGun.getMaxDummyAmmoAmount(gunStack) : Integer.MAX_VALUE;
            int dummyCurrent = iGun.getDummyAmmoAmount(gunStack);
            // The return is capped by the room left in the counter. Example: max 100, current 95,
            // request 11 gives unloaded 5.
            unloaded = (int) Math.min(requested, Math.max(0, maxAmount - dummyCurrent));
            iGun.setDummyAmmoAmount(gunStack, dummyCurrent + unloaded);
        } else if (needReturnAmmo) {
            // A custom source may report a different count, and that count replaces the amount
            // unloaded.
            OptionalInt customReturn = AmmoSourceRegistry.returnToCustomSource(shooter, gunStack, unloaded);
            if (customReturn.isPresent()) {
                unloaded = customReturn.getAsInt();
            } else {
                Identifier ammoId = index.getGunData().getAmmoId();
                CommonAmmoIndex ammoIndex = TimelessAPI.getCommonAmmoIndex(ammoId).orElse(null);
                if (ammoIndex == null) {
                    return 0;
                }
                ItemStack ammoStack = AmmoItemBuilder.create().setId(ammoId).build();
                // The smaller of the item's own limit and the index's stack size sets the chunk
                // size for the loose stacks below.
                int stackSize = Math.min(ammoStack.getMaxStackSize(), ammoIndex.getStackSize());
                if (ammoStack.isEmpty() || stackSize < 1) {
                    return 0;
                }
                // Returned ammo is capped at 256 stacks
                unloaded = (int) Math.min(unloaded, stackSize * 256L);
                IItemHandler inventory = ItemHandlerHelper.getItemHandler(shooter).orElse(null);
                // Matching ammo boxes are topped up first. Without an item handler, everything
                // left goes out as loose stacks.
                int remainingToMove = inventory == null ? unloaded : fillMatchingBoxes(inventory, ammoId, ammoIndex.getStackSize(), unloaded);
                while (remainingToMove > 0) {
                    int moveCount = Math.min(remainingToMove, stackSize);
                    ItemStack moveStack = ammoStack.copyWithCount(moveCount);
                    // Players get the stack through giveItemToPlayer. Other entities insert it
                    // into their handler, and whatever doesn't fit is dropped at the entity's
                    // position.
                    if (shooter instanceof Player player) {
                        ItemHandlerHelper.giveItemToPlayer(player, moveStack);
                    } else {
                        ItemStack overflow = inventory == null ? moveStack : ItemHandlerHelper.insertItemStacked(inventory, moveStack, false);
                        if (!overflow.isEmpty()) {
                            shooter.spawnAtLocation(level, overflow);
                        }
                    }
                    remainingToMove -= moveCount;
                }
            }
        }

        // The magazine is drained first and the barrel last. Example: magazineUnload 10 with a
        // barrel round, unloaded 11 gives the count minus 10 and clears the barrel; unloaded 5
        // gives the count minus 5 and keeps the barrel round.
        if (unloaded > 0) {
            iGun.setCurrentAmmoCount(gunStack, current - Math.min(magazineUnload, unloaded));
            if (unloaded > magazineUnload && unloadedBarrel) {
                iGun.setBulletInBarrel(gunStack, false);
            }
        }
        return unloaded;
    }

    /**
     * Skips slots that aren't ammo boxes, creative boxes, boxes for another ammo id and boxes with
     * a negative count. Capacity is stack size × AMMO_BOX_STACK_SIZE × (1 + box level), capped at
     * Integer.MAX_VALUE. Example: stack 60, config 3, level 1 gives 360, so a box holding 300
     * takes at most 60. Returns the amount it could not place.
     */
    private static int fillMatchingBoxes(IItemHandler inventory, Identifier ammoId, int ammoStackSize, int remainingAmount) {
        for (int i = 0; i < inventory.getSlots() && remainingAmount > 0; i++) {
            ItemStack slotStack = inventory.getStackInSlot(i);
            if (!(slotStack.getItem() instanceof IAmmoBox ammoBox)
                    || ammoBox.isCreative(slotStack)
                    || ammoBox.isAllTypeCreative(slotStack)
                    || !ammoId.equals(ammoBox.getAmmoId(slotStack))) {
                continue;
            }
            int boxCount = ammoBox.getAmmoCount(slotStack);
            if (boxCount < 0) {
                continue;
            }
            long maxStackSize = Math.min(Integer.MAX_VALUE, ammoStackSize * (long) SyncConfig.AMMO_BOX_STACK_SIZE.get());
            long maxCanInsertLong = Math.min(Integer.MAX_VALUE, maxStackSize * (1L + ammoBox.getAmmoLevel(slotStack)));
            int maxCanInsert = (int) Math.min(remainingAmount, Math.max(0, maxCanInsertLong - boxCount));
            if (maxCanInsert > 0) {
                ammoBox.setAmmoCount(slotStack, boxCount + maxCanInsert);
            }
            remainingAmount -= maxCanInsert;
        }
        return remainingAmount;
    }
}
