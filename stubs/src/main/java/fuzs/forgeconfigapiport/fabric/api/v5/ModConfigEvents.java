// Stand-in for the Forge Config API Port's config events on Fabric: per mod id, "loading" fires when a
// registered config of that mod is loaded, "reloading" when its file changed and was read again.
package fuzs.forgeconfigapiport.fabric.api.v5;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.neoforged.fml.config.ModConfig;

public final class ModConfigEvents {
    private static final Map<String, Event<Loading>> LOADING = new ConcurrentHashMap<>();
    private static final Map<String, Event<Reloading>> RELOADING = new ConcurrentHashMap<>();

    private ModConfigEvents() {
    }

    public static Event<Loading> loading(String modId) {
        return LOADING.computeIfAbsent(modId, id -> EventFactory.createArrayBacked(Loading.class, listeners -> config -> {
            for (Loading listener : listeners) {
                listener.onModConfigLoading(config);
            }
        }));
    }

    public static Event<Reloading> reloading(String modId) {
        return RELOADING.computeIfAbsent(modId, id -> EventFactory.createArrayBacked(Reloading.class, listeners -> config -> {
            for (Reloading listener : listeners) {
                listener.onModConfigReloading(config);
            }
        }));
    }

    @FunctionalInterface
    public interface Loading {
        void onModConfigLoading(ModConfig config);
    }

    @FunctionalInterface
    public interface Reloading {
        void onModConfigReloading(ModConfig config);
    }
}
