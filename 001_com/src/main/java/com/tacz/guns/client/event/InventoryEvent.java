package com.tacz.guns.client.event;

import cn.syvenia.tacz.api.event.ClientPlayerNetworkEvent;

import com.tacz.guns.api.client.event.SwapItemWithOffHand;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.client.resource.GunDisplayInstance;
import com.tacz.guns.client.sound.SoundPlayManager;
import com.tacz.guns.network.message.ClientMessagePlayerDrawGun;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * The held item changing (another hotbar slot, or a swap with the off hand): the old gun stops
 * aiming and its pending actions (bursts, state locks) are dropped; it plays its put-away
 * animation and sound, and the gun now held its draw; the client and the server draw the new item.
 */
public final class InventoryEvent {
    private static int lastSlot = -1;
    private static ItemStack lastStack = ItemStack.EMPTY;
    /** The held item changed: the server is told at the tick's end, once the slot change or swap is sent. */
    private static boolean serverDrawPending;
    /** The swap-hands key was handled when pressed; the held item it brings, which the server sends later, is not handled again. */
    private static boolean swapArriving;

    private InventoryEvent() {
    }

    /** Runs at both ends of each client tick; a change of slot or of the held stack is handled once. */
    public static void onPlayerChangeSelect(Minecraft client, boolean tickEnd) {
        LocalPlayer player = client.player;
        if (player == null) {
            return;
        }
        int slot = player.getInventory().getSelectedSlot();
        ItemStack stack = player.getMainHandItem();
        if (lastSlot >= 0 && (slot != lastSlot || !ItemStack.isSameItem(stack, lastStack))) {
            if (swapArriving) {
                swapArriving = false;
            } else {
                onHeldChanged(player, lastStack, stack);
            }
        }
        lastSlot = slot;
        lastStack = stack;
        if (tickEnd && serverDrawPending) {
            serverDrawPending = false;
            ClientPlayNetworking.send(new ClientMessagePlayerDrawGun());
        }
    }

    public static void onPlayerSwapMainHand(SwapItemWithOffHand event) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null && (IGun.mainHandHoldGun(player) || IGun.getIGunOrNull(player.getOffhandItem()) != null)) {
            onHeldChanged(player, player.getMainHandItem(), player.getOffhandItem());
            swapArriving = !ItemStack.isSameItem(player.getMainHandItem(), player.getOffhandItem());
        }
    }

    public static void onPlayerLoggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        lastSlot = -1;
        lastStack = ItemStack.EMPTY;
        serverDrawPending = false;
        swapArriving = false;
    }

    private static void onHeldChanged(LocalPlayer player, ItemStack from, ItemStack to) {
        IClientPlayerGunOperator operator = IClientPlayerGunOperator.fromLocalPlayer(player);
        operator.getDataHolder().cancelPendingActions();
        if (operator.isAim()) {
            operator.aim(false);
        }
        GunDisplayInstance.triggerAnimation(from, "put_away");
        GunDisplayInstance.triggerAnimation(to, "draw");
        SoundPlayManager.playDrawSound(player, from, to);
        IGunOperator.fromLivingEntity(player).draw(to);
        serverDrawPending = true;
    }
}
