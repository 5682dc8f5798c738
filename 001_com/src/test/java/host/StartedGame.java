package host;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the mods as the README's start command does (GameHost: entrypoints once per process, then
 * a new server, player and client) and keeps what the player is shown.
 */
public final class StartedGame {
    public final List<String> output = new ArrayList<>();
    public final GameHost host = GameHost.start(output::add);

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
