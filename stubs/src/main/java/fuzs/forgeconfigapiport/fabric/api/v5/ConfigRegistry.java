// Stand-in for the Forge Config API Port's Fabric registration entry point: a registered spec is loaded
// from "<config dir>/<file name>" as TOML with night-config, corrected to the spec, saved back and bound
// to the spec's values, then ModConfigEvents.loading fires. COMMON and CLIENT configs load when they are
// registered, SERVER configs each time a server starts (the stand-in's world has no folder of its own,
// so they are read from the config folder too). A loaded file that changed is read again at the end of
// a server tick (a file that is gone is left as it was), and ModConfigEvents.reloading fires.
package fuzs.forgeconfigapiport.fabric.api.v5;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ConfigRegistry {
    public static final ConfigRegistry INSTANCE = new ConfigRegistry();
    private static final Logger LOGGER = LoggerFactory.getLogger("ConfigRegistry");
    private final List<ModConfig> serverConfigs = new CopyOnWriteArrayList<>();
    /** Each loaded config's file and its modification time when it was last read or written here. */
    private final Map<ModConfig, Loaded> loaded = new ConcurrentHashMap<>();

    private ConfigRegistry() {
        ServerLifecycleEvents.SERVER_STARTING.register(server -> serverConfigs.forEach(this::load));
        ServerTickEvents.END_SERVER_TICK.register(server -> reloadChanged());
    }

    private record Loaded(Path file, FileTime modified) {
    }

    /** Registers under the file name "<modId>-<type>.toml". */
    public ModConfig register(String modId, ModConfig.Type type, IConfigSpec spec) {
        return register(modId, type, spec, modId + "-" + type.extension() + ".toml");
    }

    public ModConfig register(String modId, ModConfig.Type type, IConfigSpec spec, String fileName) {
        ModConfig config = new ModConfig(type, spec, modId, fileName);
        if (type == ModConfig.Type.SERVER) {
            serverConfigs.add(config);
        } else {
            load(config);
        }
        return config;
    }

    private void load(ModConfig config) {
        Path file = FabricLoader.getInstance().getConfigDir().resolve(config.getFileName());
        read(config, file);
        ModConfigEvents.loading(config.getModId()).invoker().onModConfigLoading(config);
    }

    private void reloadChanged() {
        loaded.forEach((config, last) -> {
            if (Files.exists(last.file()) && !modified(last.file()).equals(last.modified())) {
                read(config, last.file());
                ModConfigEvents.reloading(config.getModId()).invoker().onModConfigReloading(config);
            }
        });
    }

    private void read(ModConfig config, Path file) {
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        CommentedFileConfig data = CommentedFileConfig.builder(file, TomlFormat.instance())
                .sync().preserveInsertionOrder().build();
        try {
            data.load();
        } catch (ParsingException e) {
            // An unreadable file is replaced by defaults rather than stopping the game.
            LOGGER.warn("Config {} is not valid TOML, rewriting it with defaults: {}", file, e.getMessage());
            data.clear();
        }
        config.getSpec().acceptConfig(data);
        data.save();
        loaded.put(config, new Loaded(file, modified(file)));
    }

    private static FileTime modified(Path file) {
        try {
            return Files.getLastModifiedTime(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
