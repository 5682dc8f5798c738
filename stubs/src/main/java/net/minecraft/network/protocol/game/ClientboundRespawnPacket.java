// Stand-in for Minecraft's ClientboundRespawnPacket: the server's word that the player respawned
// (the spawn's level and data are not modelled).
package net.minecraft.network.protocol.game;

public record ClientboundRespawnPacket() {
}
