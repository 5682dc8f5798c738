// Stand-in for Minecraft's ClientboundExplodePacket: an explosion the client shows, with the push
// it gave the receiving player, if any.
package net.minecraft.network.protocol.game;

import java.util.Optional;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.phys.Vec3;

public record ClientboundExplodePacket(Vec3 center, float radius, int blockCount, Optional<Vec3> playerKnockback,
                                       ParticleOptions explosionParticle) {
}
