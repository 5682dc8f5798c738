package host;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Starts the mods as the README's start command does (GameHost: entrypoints once per process, then
 * a new server, player and client) and keeps what the player is shown.
 */
public final class StartedGame {
    static {
        // As in the game, the mods load once, in the game folder the process started with (where
        // their config files are bound), whatever folder a test chose for itself.
        Path chosen = FabricLoader.getInstance().getGameDir();
        FabricLoader.getInstance().setGameDir(null);
        GameHost.start(line -> { });
        FabricLoader.getInstance().setGameDir(chosen);
    }

    public final List<String> output = new ArrayList<>();
    public final GameHost host = GameHost.start(output::add);

    /** Writes a file of a test's game folder (a gun pack's, a config), making its folders. */
    public static void write(Path file, String text) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    /** Runs console lines and returns what they printed. */
    public List<String> run(String... lines) {
        int from = output.size();
        for (String line : lines) {
            host.execute(line);
            host.tick(1);
        }
        return List.copyOf(output.subList(from, output.size()));
    }
}
