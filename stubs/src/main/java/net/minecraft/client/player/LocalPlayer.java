// Stand-in for Minecraft's LocalPlayer: the player on the client side. In this single-process host
// it reads the server player's inventory, as an integrated game would after the slot sync.
package net.minecraft.client.player;

import java.util.function.Consumer;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends AbstractClientPlayer {
    private final Player serverPlayer;
    private final Inventory inventory;
    private Consumer<String> display = text -> { };

    public LocalPlayer(ClientLevel level, Player serverPlayer) {
        super(level, serverPlayer.getScoreboardName());
        this.serverPlayer = serverPlayer;
        setId(serverPlayer.getId());
        this.inventory = new Inventory(this, serverPlayer.getInventory());
    }

    /** The server's player this client player is (the integrated game's other side). */
    public Player serverPlayer() {
        return serverPlayer;
    }

    public void setDisplay(Consumer<String> display) {
        this.display = display;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public void sendSystemMessage(Component message) {
        display.accept("[chat] " + message.getString());
    }

    @Override
    public void sendOverlayMessage(Component message) {
        display.accept("[action bar] " + message.getString());
    }
}
