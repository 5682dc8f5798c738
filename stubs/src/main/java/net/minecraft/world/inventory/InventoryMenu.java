// Stand-in for Minecraft's InventoryMenu: the player's own inventory menu, always open. The host's
// client player reads the server player's inventory, so there is nothing to send on a change.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;

public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu() {
        super(null, 0);
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
