/*
 * Lets callers pin an item as the first-person main-hand item for a set time. keep records the
 * item, the duration, the start time and the current GunTime epoch, and writes the item into
 * mainHandItem. getCurrentItem returns the pinned item while its window is open and the epoch is
 * unchanged. Otherwise it drops the pin and returns mainHandItem.
 */
package com.tacz.guns.mixin.client;

import com.tacz.guns.api.client.other.KeepingItemRenderer;
import com.tacz.guns.util.time.GunTime;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.FirstPersonHandsAndItems;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FirstPersonHandsAndItems.class)
public class FirstPersonHandsAndItemsMixin implements KeepingItemRenderer {
    @Shadow private ItemStack mainHandItem;

    @Unique
    private ItemStack tacz$KeepItem;
    @Unique
    private long tacz$KeepTimeMs;
    @Unique
    private long tacz$KeepTimestamp;
    /**
     * This is the GunTime epoch in which the item was kept. A keep from any other epoch is treated
     * as expired.
     */
    @Unique
    private long tacz$keepEpoch = -1L;

    @Inject(method = "tick", at = @At("HEAD"))
    public void cancelEquippedProgress(CallbackInfo ci) {}

    @Unique
    @Override
    public void keep(ItemStack itemStack, long timeMs) {
        long now = GunTime.nowMillis();
        boolean sameKeptItem = tacz$KeepItem != null && ItemStack.isSameItemSameComponents(tacz$KeepItem, itemStack);

        // A repeat keep of the same item is ignored if its window would end no later than the
        // current one. For example, an item kept at 1000 ms for 500 ms ends at 1500. Keeping it
        // again at 1200 for 200 ends at 1400 and is ignored, while keeping it for 400 ends at 1600
        // and restarts the window.
        if (tacz$keepEpoch == GunTime.epoch()
            && sameKeptItem
            && now + timeMs <= tacz$KeepTimestamp + tacz$KeepTimeMs) {
            return;
        }

        tacz$KeepTimeMs = timeMs;
        tacz$KeepTimestamp = now;
        tacz$keepEpoch = GunTime.epoch();
        tacz$KeepItem = itemStack;
        mainHandItem = itemStack;
    }

    @Override
    public ItemStack getCurrentItem() {
        // Without a player, the plain main-hand item is returned and any kept item is left
        // untouched.
        if (Minecraft.getInstance().player == null){
            return mainHandItem;
        }
        if (tacz$KeepItem != null) {
            long time = GunTime.nowMillis() - tacz$KeepTimestamp;
            if (tacz$keepEpoch == GunTime.epoch() && time < tacz$KeepTimeMs) {
                return tacz$KeepItem;
            } else {
                // An expired or stale pin is cleared, so later calls skip the time check.
                tacz$KeepItem = null;
            }
        }
        return mainHandItem;
    }
}
