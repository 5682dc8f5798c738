// Stand-in for Fabric API's level extraction context: the level and the render state being filled.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.LevelRenderState;

public interface LevelExtractionContext {
    ClientLevel level();

    LevelRenderState levelState();
}
