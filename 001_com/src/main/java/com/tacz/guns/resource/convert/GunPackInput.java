/*
 * Indexes every file of a pack, whether a directory or a zip, into a map from slash-separated
 * relative name to an opener that reads the file on demand, checking entry names and enforcing
 * file-count and total-size limits while indexing. For a zip the archive stays open until close,
 * because the openers read from it; streams must be opened before closing.
 */
package com.tacz.guns.resource.convert;

import com.tacz.guns.resource.GunPackOverlayResolver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

final class GunPackInput implements AutoCloseable {
    interface Opener { InputStream open() throws IOException; }
    /**
     * A TreeMap keeps names sorted, so iteration follows name order.
     */
    final Map<String, Opener> files = new TreeMap<>();
    static final int MAX_FILES = 32_768;
    /**
     * The total size limit is 1 GiB across all entries.
     */
    static final long MAX_BYTES = 1024L * 1024L * 1024L;
    private int entries;
    private long bytes;
    private ZipFile zip;

    /**
     * Every entry, directories included, counts toward MAX_FILES. A negative size, which a zip
     * entry reports when its size is unknown, is rejected. Comparing size with MAX_BYTES - bytes
     * avoids overflowing bytes: with 1000 MiB already counted, a 30 MiB file fails since 30 MiB
     * exceeds the 24 MiB left.
     */
    private void account(long size) throws IOException {
        if (++entries > MAX_FILES || size < 0 || size > MAX_BYTES - bytes)
            throw new IOException("Pack exceeds conversion size limit");
        bytes += size;
    }

    GunPackInput(Path source) throws IOException {
        try {
            if (Files.isDirectory(source)) {
                Path realSource = source.toRealPath();
                // The walk includes the source directory itself, counted as one entry of size 0.
                try (Stream<Path> walk = Files.walk(source)) { for (Path path : (Iterable<Path>) walk::iterator) {
                    // Any link in the tree fails the whole input instead of being skipped.
                    if (Files.isSymbolicLink(path)) throw new IOException("Linked pack entries are not supported: " + path);
                    account(Files.isRegularFile(path) ? Files.size(path) : 0);
                    if (!Files.isRegularFile(path)) continue;
                    // Backslashes from Windows paths become "/" so validateEntryPath and map keys
                    // use one form.
                    String name = source.relativize(path).toString().replace('\\', '/');
                    GunPackOverlayResolver.validateEntryPath(name);
                    files.put(name, () -> {
                        // The real path is checked again when the file is opened, so a change
                        // after indexing that moves it outside the source is refused.
                        if (!path.toRealPath().startsWith(realSource)) throw new IOException("Pack path escaped source during conversion");
                        return Files.newInputStream(path, LinkOption.NOFOLLOW_LINKS);
                    });
                } }
            } else {
                zip = new ZipFile(source.toFile());
                for (var entries = zip.entries(); entries.hasMoreElements();) {
                    var entry = entries.nextElement();
                    // The size comes from the zip entry header, not from the bytes read.
                    account(entry.getSize());
                    GunPackOverlayResolver.validateEntryPath(entry.getName());
                    // Directory entries are checked and counted but not stored; a second file
                    // entry with the same name throws.
                    if (!entry.isDirectory() && files.putIfAbsent(entry.getName(), () -> zip.getInputStream(entry)) != null)
                        throw new IOException("Duplicate ZIP entry: " + entry.getName());
                }
            }
        } catch (IOException | RuntimeException error) { close(); throw error; }
    }

    @Override public void close() throws IOException { if (zip != null) zip.close(); }
}
