// Stand-in for the Forge Config API Port's Fabric registration entry point: registering a spec
// loads "<config dir>/<file name>" as TOML with night-config, corrects it to the spec, saves it
// back and binds the spec's values to it.
package fuzs.forgeconfigapiport.fabric.api.v5;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ConfigRegistry {
    public static final ConfigRegistry INSTANCE = new ConfigRegistry();
    private static final Logger LOGGER = LoggerFactory.getLogger("ConfigRegistry");

    private ConfigRegistry() {
    }

    /** Registers under the file name "<modId>-<type>.toml". */
    public ModConfig register(String modId, ModConfig.Type type, IConfigSpec spec) {
        return register(modId, type, spec, modId + "-" + type.extension() + ".toml");
    }

    public ModConfig register(String modId, ModConfig.Type type, IConfigSpec spec, String fileName) {
        Path file = FabricLoader.getInstance().getConfigDir().resolve(fileName);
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
        spec.acceptConfig(data);
        data.save();
        return new ModConfig(type, spec, modId, fileName);
    }
}
