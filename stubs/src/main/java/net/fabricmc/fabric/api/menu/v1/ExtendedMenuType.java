// Stand-in for Fabric API's ExtendedMenuType: a menu type whose opening carries data, written by
// the server with the codec and read back to build the client's menu.
package net.fabricmc.fabric.api.menu.v1;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

public class ExtendedMenuType<T, D> extends MenuType<T> {
    private final ExtendedFactory<T, D> factory;
    private final StreamCodec<? super RegistryFriendlyByteBuf, D> packetCodec;

    public ExtendedMenuType(ExtendedFactory<T, D> factory, StreamCodec<? super RegistryFriendlyByteBuf, D> packetCodec) {
        super((containerId, inventory) -> {
            throw new UnsupportedOperationException("An extended menu is built with its opening data");
        });
        this.factory = factory;
        this.packetCodec = packetCodec;
    }

    public T create(int containerId, Inventory inventory, D data) {
        return factory.create(containerId, inventory, data);
    }

    public StreamCodec<? super RegistryFriendlyByteBuf, D> getPacketCodec() {
        return packetCodec;
    }

    @FunctionalInterface
    public interface ExtendedFactory<T, D> {
        T create(int containerId, Inventory inventory, D data);
    }
}
