/*
 * Checks that GunPackInput reads a pack from a folder or a zip into its files map. It must also
 * refuse packs over MAX_FILES entries, links, and entry names that climb out of the pack, each
 * with IOException.
 */
package com.tacz.guns.resource.convert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GunPackInputTest {
    @TempDir
    Path dir;

    /**
     * Writes only directory entries, so the zip has no files but each entry still counts toward
     * the limit.
     */
    private Path zip(int entries) throws IOException {
        Path zip = dir.resolve("pack.zip");
        try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream stream = new ZipOutputStream(out)) {
            for (int i = 0; i < entries; i++) {
                stream.putNextEntry(new ZipEntry("d" + i + "/"));
                stream.closeEntry();
            }
        }
        return zip;
    }

    @Test
    void aPackMayHoldAtMostTheEntryLimitDirectoriesIncluded() throws IOException {
        // Exactly MAX_FILES entries are accepted, and the files map stays empty because
        // directories are not recorded.
        try (GunPackInput input = new GunPackInput(zip(GunPackInput.MAX_FILES))) {
            assertEquals(0, input.files.size());
        }
        // One entry over the limit fails with this exact message.
        IOException error = assertThrows(IOException.class, () -> new GunPackInput(zip(GunPackInput.MAX_FILES + 1)));
        assertEquals("Pack exceeds conversion size limit", error.getMessage());
    }

    @Test
    void linksAndEscapingNamesAreRefused() throws IOException {
        Path pack = Files.createDirectories(dir.resolve("pack"));
        Files.writeString(pack.resolve("gunpack.meta.json"), "{}");
        try (GunPackInput input = new GunPackInput(pack)) {
            // Files are keyed by their path relative to the pack folder.
            assertEquals(java.util.Set.of("gunpack.meta.json"), input.files.keySet());
        }
        // A link inside the pack to its parent folder makes the whole folder refused, although the
        // link itself holds no file.
        Files.createSymbolicLink(pack.resolve("outside"), dir);
        assertThrows(IOException.class, () -> new GunPackInput(pack));

        Path zip = dir.resolve("escape.zip");
        try (ZipOutputStream stream = new ZipOutputStream(Files.newOutputStream(zip))) {
            // The two parent segments lead above the zip's root.
            stream.putNextEntry(new ZipEntry("data/../../x.json"));
            stream.closeEntry();
        }
        assertThrows(IOException.class, () -> new GunPackInput(zip));
    }
}
