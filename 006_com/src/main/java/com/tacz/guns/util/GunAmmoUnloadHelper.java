/*
 * Takes rounds out of a gun's magazine, and optionally its chambered round, then sends them
 * somewhere depending on the gun and the shooter. The rounds may be discarded, added to the gun's
 * dummy ammo count, packed into matching ammo boxes in the shooter's item handler, or handed out
 * as ammo item stacks. The gun's counts are always lowered before any ammo is returned. The result
 * is the number of rounds taken from the gun.
 */
package com.tacz.guns.util;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.item.IAmmoBox;
import com.tacz.guns.api.item.builder.AmmoItemBuilder;
import com.tacz.guns.api.item.gun.AbstractGunItem;
import com.tacz.guns.config.sync.SyncConfig;
import com.tacz.guns.resource.index.CommonAmmoIndex;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.data.gun.Bolt;
import com.tacz.guns.resource.pojo.data.gun.FeedType;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;

public final class GunAmmoUnloadHelper {
    private GunAmmoUnloadHelper() {
    }

    /**
     * A count of -1 means the whole magazine. Example: with 30 rounds loaded, count 10,
     * includeBarrel set, a closed bolt and a chambered round, it takes 10 + 1 = 11 rounds and
     * leaves 20 in the magazine.
     */
    public static int unloadAmmo(LivingEntity shooter, ItemStack gunStack, AbstractGunItem gun,
                                 CommonGunIndex gunIndex, boolean includeBarrel, int count) {
        // Returns 0 without touching the gun when count is below -1, when the shooter's
        // m_9236_().m_5776_() is true, or when the gun feeds from inventory ammo.
        if (count < -1 || shooter.m_9236_().m_5776_() || gun.useInventoryAmmo(gunStack)) {
            return 0;
        }

        // A negative stored count is clamped to 0, so takeFromMagazine can never go negative.
        int magazineAmount = Math.max(0, gun.getCurrentAmmoCount(gunStack));
        int takeFromMagazine = count == -1 ? magazineAmount : Math.min(magazineAmount, count);
        // Open-bolt guns never give up a barrel round, even with includeBarrel set.
        boolean takeFromBarrel = includeBarrel
                && gunIndex.getGunData().getBolt() != Bolt.OPEN_BOLT
                && gun.hasBulletInBarrel(gunStack);
        int totalAmount = takeFromMagazine + (takeFromBarrel ? 1 : 0);
        if (totalAmount == 0) {
            return 0;
        }

        boolean checkAmmo = IGunOperator.fromLivingEntity(shooter).needCheckAmmo();
        // Rounds go back to a source only when the operator checks ammo and the feed is neither
        // infinite nor fuel. Otherwise they are removed and discarded.
        boolean returnToAmmoSource = checkAmmo
                && !gunIndex.getGunData().getReloadData().isInfinite()
                && gunIndex.getGunData().getReloadData().getType() != FeedType.FUEL;
        boolean returnToDummyAmmo = gun.useDummyAmmo(gunStack);
        ResourceLocation ammoId = gunIndex.getGunData().getAmmoId();
        CommonAmmoIndex ammoIndex = TimelessAPI.getCommonAmmoIndex(ammoId).orElse(null);
        // This bails out before the gun is changed. The stack-splitting loop below needs a known
        // ammo index with a positive stack size, or it would never advance.
        if (returnToAmmoSource && !returnToDummyAmmo && (ammoIndex == null || ammoIndex.getStackSize() <= 0)) {
            return 0;
        }

        if (takeFromMagazine > 0) {
            gun.setCurrentAmmoCount(gunStack, magazineAmount - takeFromMagazine);
        }
        if (takeFromBarrel) {
            gun.setBulletInBarrel(gunStack, false);
        }
        if (!returnToAmmoSource) {
            return totalAmount;
        }

        if (returnToDummyAmmo) {
            gun.addDummyAmmoAmount(gunStack, totalAmount);
            return totalAmount;
        }

        // Matching ammo boxes are filled first. With no item handler, every round goes out as item
        // stacks.
        IItemHandler itemHandler = shooter.getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElse(null);
        int remaining = itemHandler == null ? totalAmount : returnToAmmoBoxes(itemHandler, ammoId, ammoIndex.getStackSize(), totalAmount);
        // Leftovers are split into stacks of at most the stack size. For example, 70 rounds with a
        // stack size of 30 become stacks of 30, 30 and 10.
        while (remaining > 0) {
            int ammoStackCount = Math.min(remaining, ammoIndex.getStackSize());
            ItemStack ammoStack = AmmoItemBuilder.create()
                    .setId(ammoId)
                    .setCount(ammoStackCount)
                    .build();
            // Players receive the stack through giveItemToPlayer. Other entities insert it into
            // their handler, and whatever does not fit is passed to m_19983_.
            if (shooter instanceof Player player) {
                ItemHandlerHelper.giveItemToPlayer(player, ammoStack);
            } else {
                ItemStack overflow = itemHandler == null ? ammoStack : ItemHandlerHelper.insertItemStacked(itemHandler, ammoStack, false);
                if (!overflow.m_41619_()) {
                    shooter.m_19983_(overflow);
                }
            }
            remaining -= ammoStackCount;
        }
        return totalAmount;
    }

    /**
     * Fills matching ammo boxes slot by slot and returns how many rounds did not fit.
     */
    private static int returnToAmmoBoxes(IItemHandler itemHandler, ResourceLocation ammoId, int stackSize, int count) {
        int remaining = count;
        for (int i = 0; i < itemHandler.getSlots() && remaining > 0; i++) {
            ItemStack stack = itemHandler.getStackInSlot(i);
            if (!(stack.m_41720_() instanceof IAmmoBox ammoBox)) {
                continue;
            }
            // Creative boxes and boxes tied to a different ammo id are skipped.
            if (ammoBox.isCreative(stack) || ammoBox.isAllTypeCreative(stack) || !ammoId.equals(ammoBox.getAmmoId(stack))) {
                continue;
            }
            int ammoCount = ammoBox.getAmmoCount(stack);
            if (ammoCount < 0) {
                continue;
            }
            // Capacity is stackSize × AMMO_BOX_STACK_SIZE × (level + 1), computed in long so it
            // cannot overflow int, then capped at Integer.MAX_VALUE. Example: 60 × 3 × 2 = 360, so
            // a box holding 350 takes at most 10 more.
            long maxCount = (long) stackSize * SyncConfig.AMMO_BOX_STACK_SIZE.get() * (ammoBox.getAmmoLevel(stack) + 1L);
            long capacity = Math.max(0, Math.min(maxCount, Integer.MAX_VALUE) - ammoCount);
            int addCount = (int) Math.min(capacity, remaining);
            if (addCount > 0) {
                ammoBox.setAmmoCount(stack, ammoCount + addCount);
                remaining -= addCount;
            }
        }
        return remaining;
    }
}
