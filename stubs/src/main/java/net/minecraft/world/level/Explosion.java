// Stand-in for Minecraft's Explosion: what an explosion does to the blocks it reaches.
package net.minecraft.world.level;

public interface Explosion {
    enum BlockInteraction {
        KEEP, DESTROY, DESTROY_WITH_DECAY, TRIGGER_BLOCK
    }
}
