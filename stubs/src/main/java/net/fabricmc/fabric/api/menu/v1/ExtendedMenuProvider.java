// Stand-in for Fabric API's ExtendedMenuProvider: a menu provider whose opening also sends data to
// the client, written with its ExtendedMenuType's codec.
package net.fabricmc.fabric.api.menu.v1;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;

public interface ExtendedMenuProvider<D> extends MenuProvider {
    D getScreenOpeningData(ServerPlayer player);
}
