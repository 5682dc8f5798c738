/*
 * Checks how a gun pack's overlays are chosen and opened. resolve keeps the overlay directories
 * whose minecraft range admits the given version, in declaration order, and rejects bad entries
 * with IllegalArgumentException. validateEntryPath refuses unsafe entry names with IOException.
 * open returns the base and its overlays as pack layers, topmost first. The meta helper wraps an
 * entries array in a minimal pack meta, so each case only spells out its overlay list.
 */
package com.tacz.guns.resource;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.Version;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GunPackOverlayResolverTest {
    private static PackMeta meta(String overlays) {
        return CommonAssetsManager.GSON.fromJson("{\"namespace\": \"x\", \"overlays\": {\"entries\": " + overlays + "}}", PackMeta.class);
    }

    @Test
    void selectsMatchingOverlaysInDeclarationOrder() throws Exception {
        // For 26.1, c matches its exact range and b matches through its second range, [26.1,); a
        // and d do not match. For 1.21, only a matches, because b's first range leaves out its
        // upper bound.
        PackMeta meta = meta("""
                [{"directory": "c", "minecraft": "[26.1]"},
                 {"directory": "a", "minecraft": "(1.20,1.21]"},
                 {"directory": "b", "minecraft": "[1.20,1.21),[26.1,)"},
                 {"directory": "d", "minecraft": ">=27"}]""");
        assertEquals(List.of("c", "b"), GunPackOverlayResolver.resolve(meta, Version.parse("26.1")));
        assertEquals(List.of("a"), GunPackOverlayResolver.resolve(meta, Version.parse("1.21")));
        // A meta without any overlays gives an empty list rather than an error.
        assertEquals(List.of(), GunPackOverlayResolver.resolve(CommonAssetsManager.GSON.fromJson("{}", PackMeta.class), Version.parse("1.21")));
    }

    @Test
    void rejectsBadOverlayEntries() throws Exception {
        Version version = Version.parse("26.1");
        // The failing cases are a directory called data, a directory with an uppercase letter, a
        // directory declared twice, and an entry with no minecraft range.
        for (String entries : List.of("[{\"directory\": \"data\", \"minecraft\": \"*\"}]",
                "[{\"directory\": \"Upper\", \"minecraft\": \"*\"}]",
                "[{\"directory\": \"a\", \"minecraft\": \"*\"}, {\"directory\": \"a\", \"minecraft\": \"[1.0]\"}]",
                "[{\"directory\": \"a\"}]")) {
            // The entries text is passed as the assertion message so that a failure names its
            // case.
            assertThrows(IllegalArgumentException.class, () -> GunPackOverlayResolver.resolve(meta(entries), version), entries);
        }
        // A malformed range is an error even in an entry after a selected one.
        assertThrows(IllegalArgumentException.class, () -> GunPackOverlayResolver.resolve(
                meta("[{\"directory\": \"a\", \"minecraft\": \"*\"}, {\"directory\": \"b\", \"minecraft\": \"[1,2),x\"}]"), version));
    }

    @Test
    void checksEntryPaths() {
        // The refused names are: an empty segment, a leading slash, a parent segment, a dot
        // segment, a backslash, a colon, and a trailing double slash.
        for (String bad : List.of("a//b", "/a", "a/../b", "./a", "a\\b", "c:x", "a//")) {
            assertThrows(IOException.class, () -> GunPackOverlayResolver.validateEntryPath(bad), bad);
        }
        assertDoesNotThrow(() -> GunPackOverlayResolver.validateEntryPath("overlay/data/x/a.json"));
        // A single trailing slash, as a zip directory entry has, is accepted.
        assertDoesNotThrow(() -> GunPackOverlayResolver.validateEntryPath("overlay/data/"));
    }

    @Test
    void overlaysStackAboveTheBaseAndLinksOutsideAreRefused(@TempDir Path dir) throws IOException {
        Path pack = dir.resolve("pack");
        Identifier file = Identifier.parse("x:index/ammo/a.json");
        // The same file is written in the base and in both overlays, each holding its layer's
        // name, so a read shows which layer served it.
        for (String layer : List.of("", "one/", "two/")) {
            Path path = pack.resolve(layer + "data/x/index/ammo/a.json");
            Files.createDirectories(path.getParent());
            Files.writeString(path, layer.isEmpty() ? "base" : layer);
        }
        List<PackResources> layers = GunPackOverlayResolver.open(pack, "pack", List.of("one", "two"));
        // Top layer first: the last declared overlay, then the first, then the base.
        assertEquals(List.of("two/", "one/", "base"), layers.stream().map(layer -> read(layer, file)).toList());
        layers.forEach(PackResources::close);

        Files.writeString(dir.resolve("secret.json"), "{}");
        // A link in an overlay that points outside the pack makes the whole open fail, and so does
        // a declared overlay that has no directory.
        Files.createSymbolicLink(pack.resolve("one/data/x/index/ammo/link.json"), dir.resolve("secret.json"));
        assertThrows(IOException.class, () -> GunPackOverlayResolver.open(pack, "pack", List.of("one")));
        assertThrows(IOException.class, () -> GunPackOverlayResolver.open(pack, "pack", List.of("missing")));
    }

    /**
     * Turns IOException into AssertionError so that the helper can be called inside a stream
     * lambda.
     */
    private static String read(PackResources pack, Identifier id) {
        try (InputStream in = pack.getResource(PackType.SERVER_DATA, id).get()) {
            return new String(in.readAllBytes());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
