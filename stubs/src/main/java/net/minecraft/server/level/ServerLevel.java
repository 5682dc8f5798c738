// Stand-in for Minecraft's ServerLevel: the server's level and its players.
package net.minecraft.server.level;

import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers();
    }

    /** Particles are not shown; returns how many would be sent to players. */
    public int sendParticles(net.minecraft.core.particles.ParticleOptions particle, double x, double y, double z, int count,
                             double dx, double dy, double dz, double speed) {
        return players().size();
    }

    /** The block update packet: the connected client's level gets the new state (a task on the client). */
    @Override
    public boolean setBlock(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state, int flags) {
        boolean changed = super.setBlock(pos, state, flags);
        if (changed && net.fabricmc.fabric.impl.networking.Loopback.isConnected()) {
            net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.getInstance();
            client.execute(() -> {
                if (client.level != null) {
                    client.level.setBlock(pos, state, flags);
                }
            });
        }
        return changed;
    }

    /** A block entity's update packet: the client's copy of the block entity loads its data (a task on the client). */
    @Override
    public void sendBlockUpdated(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState oldState,
                                 net.minecraft.world.level.block.state.BlockState newState, int flags) {
        if (getBlockEntity(pos) != null && net.fabricmc.fabric.impl.networking.Loopback.isConnected()
                && getBlockEntity(pos).getUpdatePacket() instanceof net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket packet) {
            net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.getInstance();
            client.execute(() -> {
                if (client.level != null && client.level.getBlockEntity(pos) != null) {
                    client.level.getBlockEntity(pos).loadWithComponents(net.minecraft.world.level.storage.TagValueInput.create(packet.tag()));
                }
            });
        }
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        super.addFreshEntity(entity);
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
        return true;
    }
}
