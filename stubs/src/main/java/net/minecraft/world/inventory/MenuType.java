// Stand-in for Minecraft's MenuType: the kind of a menu, which builds the client's copy of it.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class MenuType<T> {
    private final MenuSupplier<T> constructor;

    public MenuType(MenuSupplier<T> constructor) {
        this.constructor = constructor;
    }

    /** The client's menu for the container id the server opened. */
    public T create(int containerId, Inventory inventory) {
        return constructor.create(containerId, inventory);
    }

    @FunctionalInterface
    public interface MenuSupplier<T> {
        T create(int containerId, Inventory inventory);
    }
}
