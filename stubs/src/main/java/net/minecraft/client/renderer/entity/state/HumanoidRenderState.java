// Stand-in for Minecraft's HumanoidRenderState: a humanoid entity as extracted for one frame.
package net.minecraft.client.renderer.entity.state;

public class HumanoidRenderState extends EntityRenderState {
}
