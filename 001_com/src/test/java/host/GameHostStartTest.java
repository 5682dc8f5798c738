package host;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class GameHostStartTest {
    @Test
    void theStartedModsRunTheirCommandFromTheConsole() throws Exception {
        List<String> out = new ArrayList<>();
        GameHost host = GameHost.start(out::add);
        host.console(new BufferedReader(new StringReader("/tacz convert universal \"..\" check\nquit\n")));
        assertTrue(out.stream().anyMatch(line -> line.startsWith("[chat] ")
                && line.contains("Select an immediate child of tacz/")), out.toString());
    }
}
