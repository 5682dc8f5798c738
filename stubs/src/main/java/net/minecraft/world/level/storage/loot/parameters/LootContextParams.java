// Stand-in for Minecraft's LootContextParams: the values a loot roll can read.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class LootContextParams {
    public static final Param<Entity> THIS_ENTITY = new Param<>("this_entity");
    public static final Param<BlockState> BLOCK_STATE = new Param<>("block_state");
    public static final Param<BlockEntity> BLOCK_ENTITY = new Param<>("block_entity");

    private LootContextParams() {
    }

    /** One named value of a loot context. */
    public record Param<T>(String name) {
    }
}
