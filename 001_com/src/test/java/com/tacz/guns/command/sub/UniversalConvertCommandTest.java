/*
 * Drives the universal converter command against a legacy gun pack written before each test. The
 * pack holds a shaped recipe with a loader condition, an item tag and a gun smith table recipe.
 * The converter works on a worker thread and reports through the server, so commands that wait for
 * it go through runUntil, which ticks the game until an expected line appears. The tests cover the
 * report of a check run, the zip that an export writes, and loading that zip at a later start.
 * They also cover the batch forms that check every pack, and refused pack names.
 */
package com.tacz.guns.command.sub;

import static host.StartedGame.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import host.StartedGame;
import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UniversalConvertCommandTest {
    /**
     * Translation key of the per-pack line that a check prints when it finishes.
     */
    private static final String CHECKED = "message.tacz.converter.universal.checked";

    @TempDir
    Path gameDir;

    @BeforeEach
    void writeLegacyPack() throws IOException {
        // Set before anything is written, so the pack under tacz/ is the one that the game and the
        // converter see.
        FabricLoader.getInstance().setGameDir(gameDir);
        Path pack = gameDir.resolve("tacz/old_guns");
        // The pack declares 1.20.1 as its Minecraft dependency. The exported meta later names that
        // version at the start of its range.
        write(pack.resolve("gunpack.meta.json"), "{\"namespace\": \"old_guns\", \"dependencies\": {\"minecraft\": \"1.20.1\"}}");
        write(pack.resolve("data/old_guns/recipes/barrel.json"), """
                {"type": "minecraft:crafting_shaped",
                 "conditions": [{"type": "forge:mod_loaded", "modid": "tacz"}],
                 "pattern": ["S", "S"], "key": {"S": {"item": "minecraft:stone"}},
                 "result": {"item": "minecraft:stone", "count": 2}}""");
        write(pack.resolve("data/old_guns/tags/items/parts.json"), "{\"values\": [\"minecraft:stone\"]}");
        // A gun result that holds an attachment stack, made of the vanilla items legacy recipes name most.
        write(pack.resolve("data/old_guns/recipes/rifle.json"), """
                {"type": "tacz:gun_smith_table_crafting",
                 "materials": [{"item": {"item": "minecraft:stick"}, "count": 2}, {"item": {"item": "minecraft:oak_planks"}},
                               {"item": {"item": "minecraft:glass"}}],
                 "result": {"type": "gun", "id": "old_guns:rifle", "nbt": {"GunId": "old_guns:rifle",
                            "AttachmentSCOPE": {"id": "tacz:attachment", "Count": 1, "tag": {"AttachmentId": "old_guns:scope"}}}}}""");
    }

    @AfterEach
    void resetGameDir() {
        FabricLoader.getInstance().setGameDir(null);
    }

    /**
     * Runs a command and ticks the game until the converter's worker has reported through the server
     * (the worker frees the packs of an earlier job just after its report, so "busy" is retried).
     */
    private static List<String> runUntil(StartedGame game, String command, String expected) {
        // Thirty seconds in nanoseconds bounds both loops together. Past the deadline the method
        // returns what it has, and the caller's assertion fails with those lines shown.
        long deadline = System.nanoTime() + 30_000_000_000L;
        int from = game.output.size();
        // While a reply says busy, the command is run again after a pause. from moves to the
        // output's end after each refused run, so its lines are left out while the accepted run's
        // lines are kept.
        while (game.run(command).stream().anyMatch(l -> l.contains("message.tacz.converter.universal.busy")) && System.nanoTime() < deadline) {
            sleep();
            from = game.output.size();
        }
        // Ticks so the server can pass on the worker's report. It stops once any line since from
        // contains the expected text.
        while (System.nanoTime() < deadline && game.output.subList(from, game.output.size()).stream().noneMatch(l -> l.contains(expected))) {
            game.run("tick");
            sleep();
        }
        // Copied because game.output keeps growing as later commands run.
        return List.copyOf(game.output.subList(from, game.output.size()));
    }

    private static void sleep() {
        try {
            // A short pause between polls gives the worker time to progress.
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void checkReportsAndExportWritesTheOverlayThatLoadsAtTheNextStart() throws IOException {
        StartedGame game = new StartedGame();
        // Waits for the line naming the reports directory. A check writes a report JSON but, as
        // asserted below, no zip.
        List<String> check = runUntil(game, "/tacz convert universal old_guns check", "reports_directory");
        assertTrue(check.stream().anyMatch(l -> l.contains(CHECKED) && l.contains("old_guns, 3")), check.toString());
        JsonObject report = JsonParser.parseString(Files.readString(
                gameDir.resolve("tacz-converted/old_guns-universal.report.json"))).getAsJsonObject();
        assertEquals("complete", report.get("status").getAsString(), report.toString());
        // The vanilla items named by the pack's recipes leave missingItemIds empty.
        assertEquals(0, report.getAsJsonArray("missingItemIds").size(), report.toString());
        assertEquals(4790, report.get("targetDataVersion").getAsInt());
        assertTrue(Files.notExists(gameDir.resolve("tacz-converted/old_guns-universal.zip")));

        List<String> export = runUntil(game, "/tacz convert universal old_guns export", "install_hint");
        assertTrue(export.stream().anyMatch(l -> l.contains("message.tacz.converter.universal.exported")
                && l.contains("tacz-converted/old_guns-universal.zip")), export.toString());
        // In the zip, the converted copy goes under compat_26_3, with recipes renamed to recipe
        // and tags/items to tags/item. The forge mod_loaded condition becomes a fabric
        // all_mods_loaded load condition that names tacz.
        try (ZipFile zip = new ZipFile(gameDir.resolve("tacz-converted/old_guns-universal.zip").toFile())) {
            JsonObject recipe = JsonParser.parseString(new String(zip.getInputStream(
                    zip.getEntry("compat_26_3/data/old_guns/recipe/barrel.json")).readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            assertEquals("{\"condition\":\"fabric:all_mods_loaded\",\"values\":[\"tacz\"]}",
                    recipe.getAsJsonArray("fabric:load_conditions").get(0).toString());
            assertTrue(zip.getEntry("compat_26_3/data/old_guns/tags/item/parts.json") != null);
            assertTrue(zip.getEntry("data/old_guns/recipes/barrel.json") != null, "the base is kept for 1.20.1");
            // The meta points at the overlay directory and gives a version range running from the
            // legacy version to the converted one.
            String meta = new String(zip.getInputStream(zip.getEntry("gunpack.meta.json")).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(meta.contains("\"directory\": \"compat_26_3\"") && meta.contains("[1.20.1],[26.1.2]"), meta);
        }

        // Put back in tacz/ in the legacy pack's place, it loads at the next start with its overlay's recipe.
        Files.move(gameDir.resolve("tacz-converted/old_guns-universal.zip"), gameDir.resolve("tacz/old_guns-universal.zip"));
        // Deleting in reverse order removes each file before its directory, because File.delete
        // does nothing to a directory that is not empty.
        try (Stream<Path> files = Files.walk(gameDir.resolve("tacz/old_guns"))) {
            files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
        }
        // A fresh start reads the zip. Two stones give 2 stone only if the overlay's barrel recipe
        // loaded.
        List<String> crafted = new StartedGame().run("craft minecraft:stone - - minecraft:stone");
        assertTrue(crafted.contains("Crafted 2 minecraft:stone []; holding 2 minecraft:stone"), crafted.toString());
    }

    @Test
    void allAndTheBareConvertCheckEveryPackInTheFolder() throws IOException {
        // A second pack holding only a meta file makes two packs to check. Its check reports 0.
        write(gameDir.resolve("tacz/second/gunpack.meta.json"), "{\"namespace\": \"second\"}");
        StartedGame game = new StartedGame();
        // all queues both packs, and the wait is for the batch summary rather than a single pack's
        // line.
        List<String> lines = runUntil(game, "/tacz convert universal all", "batch_checked");
        assertTrue(lines.stream().anyMatch(l -> l.contains("batch_queued [2]")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.contains(CHECKED) && l.contains("old_guns")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.contains(CHECKED) && l.contains("second, 0")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.contains("batch_checked [2, 2, 0, 0, 0")), lines.toString());

        // The bare /tacz convert runs the default conversion: the same check of every pack.
        List<String> bare = runUntil(game, "/tacz convert", "batch_checked");
        assertTrue(bare.stream().anyMatch(l -> l.contains("batch_queued [2]")), bare.toString());
        // The first batch already wrote old_guns-universal.report.json, so the second check's
        // report is written beside it as report-1.
        assertTrue(Files.exists(gameDir.resolve("tacz-converted/old_guns-universal.report-1.json")));
    }

    @Test
    void unknownPacksAndPathsOutsideTheFolderAreRefused() {
        StartedGame game = new StartedGame();
        // Refusals come straight back from the command, so a plain run is enough, with no wait for
        // the worker.
        List<String> unknown = game.run("/tacz convert universal missing check");
        assertTrue(unknown.stream().anyMatch(l -> l.contains("message.tacz.converter.universal.failed")
                && l.contains("missing")), unknown.toString());
        // ".." would point outside tacz/, and it is refused with the immediate-child message.
        List<String> parent = game.run("/tacz convert universal .. check");
        assertTrue(parent.stream().anyMatch(l -> l.contains("message.tacz.converter.universal.failed")
                && l.contains("Select an immediate child of tacz/")), parent.toString());
        // Neither refused command created the output folder.
        assertTrue(Files.notExists(gameDir.resolve("tacz-converted")));
    }
}
