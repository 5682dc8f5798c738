// Stand-in for Minecraft's ClientboundExplodePacket: an explosion the client shows.
package net.minecraft.network.protocol.game;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.phys.Vec3;

public record ClientboundExplodePacket(Vec3 center, float radius, int blockCount, ParticleOptions explosionParticle) {
}
