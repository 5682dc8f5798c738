/*
 * Posts login, logout and resource-reload events to this mod's event API.
 */
package cn.syvenia.tacz.util.forge;

import cn.syvenia.tacz.api.event.AddReloadListenerEvent;
import cn.syvenia.tacz.api.event.PlayerEvent;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.ReloadableServerResources;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.entity.player.Player;

public class EventHooks {
    public static void firePlayerLoggedIn(Player player) {
        PlayerEvent.LOGGED_IN.invoker().post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public static void firePlayerLoggedOut(Player player) {
        PlayerEvent.LOGGED_OUT.invoker().post(new PlayerEvent.PlayerLoggedOutEvent(player));
    }

    /**
     * Listeners add reload listeners to the event while it is posted, and the method returns the
     * list the event has gathered.
     */
    public static List<PreparableReloadListener> onResourceReload(ReloadableServerResources serverResources, RegistryAccess registryAccess) {
        var event = new AddReloadListenerEvent(serverResources, registryAccess);
        AddReloadListenerEvent.CALLBACK.invoker().post(event);
        return event.getListeners();
    }
}
