// Stand-in for Minecraft's ClientLevel: the client's copy of the level.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final List<LocalPlayer> players = new ArrayList<>();

    public ClientLevel() {
        super(true);
    }

    @Override
    public List<LocalPlayer> players() {
        return players;
    }

    /** The client's tick of the level: its game time moves on (the entities it shows tick on the server). */
    public void tick(java.util.function.BooleanSupplier hasTimeLeft) {
        gameTime++;
    }
}
