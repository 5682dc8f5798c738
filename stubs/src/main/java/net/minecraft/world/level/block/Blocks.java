// Stand-in for Minecraft's Blocks: the vanilla blocks the project and the host use.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = register("air");
    public static final Block STONE = register("stone", BlockBehaviour.Properties.of().strength(1.5F, 6.0F));
    public static final Block GLASS = register("glass", BlockBehaviour.Properties.of().strength(0.3F));

    private Blocks() {
    }

    private static Block register(String name) {
        return register(name, BlockBehaviour.Properties.of());
    }

    private static Block register(String name, BlockBehaviour.Properties properties) {
        // The properties get no id here, so getLootTable finds no table for these blocks, unlike
        // Minecraft, where each vanilla block has its "blocks/<name>" loot table.
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(name), new Block(properties));
    }
}
