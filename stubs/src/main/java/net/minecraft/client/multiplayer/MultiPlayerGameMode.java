// Stand-in for Minecraft's MultiPlayerGameMode: the local player's use of a block, carried out on
// the integrated server for the server player, as the use packet would be.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class MultiPlayerGameMode {
    /** The player lets go of the item in use; the release reaches the server player too. */
    /** Sends the selected hotbar slot to the server; the host's client and server share it already. */
    public void ensureHasSentCarriedItem() {
    }

    public void releaseUsingItem(Player player) {
        player.stopUsingItem();
        if (player instanceof LocalPlayer local) {
            local.serverPlayer().stopUsingItem();
        }
    }

    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        Player server = player.serverPlayer();
        Level level = server.level();
        BlockState state = level.getBlockState(hit.getBlockPos());
        ItemStack stack = server.getItemInHand(hand);
        InteractionResult result = BlockBehaviour.Calls.useItemOn(stack, state, level, hit.getBlockPos(), server, hand, hit);
        if (result instanceof InteractionResult.TryEmptyHandInteraction && hand == InteractionHand.MAIN_HAND) {
            result = BlockBehaviour.Calls.useWithoutItem(state, level, hit.getBlockPos(), server, hit);
        }
        return result;
    }

    /**
     * A click on a slot of the open menu, carried out on the server's menu as the container-click
     * packet would be (both sides share the slots); the client's cursor then shows the server's.
     */
    public void handleInventoryMouseClick(int containerId, int slotId, int button,
                                          net.minecraft.world.inventory.ClickType clickType, Player player) {
        Player server = ((LocalPlayer) player).serverPlayer();
        if (server.containerMenu != null && server.containerMenu.containerId == containerId) {
            server.containerMenu.clicked(slotId, button, clickType, server);
            if (player.containerMenu != null && player.containerMenu.containerId == containerId) {
                player.containerMenu.setCarried(server.containerMenu.getCarried().copy());
            }
        }
    }

    /** A click on a button of the open menu's screen, carried out on the server's menu as the button-click packet would be. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        Player server = ((LocalPlayer) net.minecraft.client.Minecraft.getInstance().player).serverPlayer();
        if (server.containerMenu != null && server.containerMenu.containerId == containerId
                && server.containerMenu.clickMenuButton(server, buttonId)) {
            server.containerMenu.broadcastChanges();
        }
    }
}
