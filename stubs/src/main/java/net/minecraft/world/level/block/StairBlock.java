// Stand-in for Minecraft's StairBlock: a stair block.
package net.minecraft.world.level.block;

public class StairBlock extends Block {
    public StairBlock(Properties properties) {
        super(properties);
    }
}
