// Stand-in for Minecraft's AbstractClientPlayer: a player as the client sees it.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(Level level, String name) {
        super(level, name);
    }

    /** How the field of view is scaled by the player's state (speed, a drawn bow); the stand-in player has none. */
    public float getFieldOfViewModifier(boolean firstPerson, float fovEffectScale) {
        return 1.0F;
    }
}
