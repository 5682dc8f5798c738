/*
 * Writes a zipped gun pack into the tacz folder of a temporary game directory. It then runs the
 * started game's console and checks that the crafted result comes from the overlay recipe. The
 * pack's overlay range is [26.1,), so the expected count of 4 holds only on a version that range
 * admits.
 */
package com.tacz.guns.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import host.StartedGame;
import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GunPackRepositorySourceTest {
    /**
     * The result count is formatted in, 1 for the base and 4 for the overlay, so the crafted
     * amount tells which layer's recipe was loaded.
     */
    private static final String RECIPE = """
            {"type": "minecraft:crafting_shaped", "pattern": ["G", "S"], "key": {"G": "minecraft:glass", "S": "minecraft:stick"},
             "result": {"id": "minecraft:oak_planks", "count": %d}}""";

    @TempDir
    Path gameDir;

    @AfterEach
    void resetGameDir() {
        // Clears the game directory so that later tests do not keep reading this temporary folder.
        FabricLoader.getInstance().setGameDir(null);
    }

    @Test
    void aGunPacksRecipeIsCraftedAtTheGridAsItsOverlayHasIt() throws IOException {
        FabricLoader.getInstance().setGameDir(gameDir);
        Files.createDirectories(gameDir.resolve("tacz"));
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(gameDir.resolve("tacz/parts_pack.zip")))) {
            for (Map.Entry<String, String> file : Map.of("gunpack.meta.json", """
                            {"namespace": "parts", "overlays": {"entries": [{"directory": "modern", "minecraft": "[26.1,)"}]}}""",
                    "data/parts/recipe/planks.json", RECIPE.formatted(1),
                    "modern/data/parts/recipe/planks.json", RECIPE.formatted(4)).entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue().getBytes(StandardCharsets.UTF_8));
            }
        }
        // The first grid puts glass above a stick, matching the G over S pattern. The second holds
        // only a stick, which no recipe takes.
        List<String> lines = new StartedGame().run("craft minecraft:glass - - minecraft:stick", "craft minecraft:stick");
        assertEquals(List.of("Crafted 4 minecraft:oak_planks []; holding 4 minecraft:oak_planks", "No recipe for that grid"), lines);
    }
}
