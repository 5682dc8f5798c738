// Stand-in for Minecraft's FluidState: the fluid in a block (the stand-in level models no fluids).
package net.minecraft.world.level.material;

public class FluidState {
}
