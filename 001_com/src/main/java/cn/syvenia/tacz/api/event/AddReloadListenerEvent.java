/*
 * Collects reload listeners through an array-backed Fabric event. The invoker hands one event
 * object to every registered callback in registration order, and each callback may add listeners
 * to it. Whoever posts the event then reads the listeners back with getListeners.
 */
package cn.syvenia.tacz.api.event;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.ReloadableServerResources;
import net.minecraft.server.packs.resources.PreparableReloadListener;

/** Posted each time a data reload gathers its listeners: listeners added here run in that reload. */
public class AddReloadListenerEvent {
    public static final Event<Callback> CALLBACK = EventFactory.createArrayBacked(Callback.class,
            listeners -> event -> {
                for (Callback listener : listeners) listener.post(event);
            });
    /**
     * Kept in the order added, and duplicates are kept too, since nothing checks for them.
     */
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    public AddReloadListenerEvent(ReloadableServerResources serverResources, RegistryAccess registryAccess) {
    }

    public void addListener(PreparableReloadListener listener) {
        listeners.add(listener);
    }

    public List<PreparableReloadListener> getListeners() {
        // A copy that cannot be changed, so listeners added later do not show in a list already
        // taken. List.copyOf throws on a null element, so a null listener added earlier fails
        // here.
        return List.copyOf(listeners);
    }

    @FunctionalInterface
    public interface Callback {
        void post(AddReloadListenerEvent event);
    }
}
