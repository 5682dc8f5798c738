/*
 * Chooses which overlay directories of a gun pack apply to a Minecraft version and opens the pack,
 * whether a directory or a zip, as a list of resource layers. resolve checks every declared
 * overlay name and keeps, in declaration order, those whose version range matches. open takes that
 * list and returns one layer per selected overlay, in reverse order, then the base layer last. For
 * a zip, the base layer owns the zip file system and closes it in its own close(); if open fails,
 * the file system is closed before the error is rethrown. validateEntryPath is also used by the
 * conversion input to reject unusable entry names.
 */
package com.tacz.guns.resource;

import cn.syvenia.tacz.util.forge.PathPackResources;

import com.tacz.guns.GunMod;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.VersionParsingException;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackResources;

/**
 * Applies gunpack.meta.json overlays against the given Minecraft version.
 * This is selection, not translation: selected overlays stack above the base
 * pack, in declaration order.
 */
public final class GunPackOverlayResolver {
    private GunPackOverlayResolver() {}

    /**
     * Returns an empty list when no overlays block exists. Every entry is checked, matching or
     * not, so one bad or duplicate name anywhere fails the whole pack. A malformed range throws
     * from GunPackVersions.matches. The result is an unmodifiable copy.
     */
    public static List<String> resolve(PackMeta meta, Version minecraft) throws VersionParsingException {
        if (meta.getOverlays() == null) return List.of();
        List<PackMeta.OverlayEntry> entries = meta.getOverlays().entries();
        if (entries == null)
            throw new IllegalArgumentException("overlays.entries must be an array");
        HashSet<String> names = new HashSet<>();
        List<String> selected = new ArrayList<>();
        for (PackMeta.OverlayEntry entry : entries) {
            // A null entry yields a null directory, which fails the first check and is reported as
            // an invalid directory.
            String directory = entry == null ? null : entry.directory();
            // names.add returns false for a name already seen, so a second "gun_1" throws.
            if (directory == null || !directory.matches("[a-z0-9_-]+") || directory.equals("assets")
                    || directory.equals("data") || !names.add(directory))
                throw new IllegalArgumentException("Invalid or duplicate overlay directory: " + directory);
            if (GunPackVersions.matches(entry.minecraft(), minecraft)) selected.add(directory);
        }
        return List.copyOf(selected);
    }

    /**
     * selected is expected to be the output of resolve; an empty list opens only the base layer.
     */
    static List<PackResources> open(Path path, String id, List<String> selected) throws IOException {
        boolean directory = Files.isDirectory(path);
        // Only zip entries whose first segment is a selected overlay are checked here; for example
        // "gun_1/assets/a.json" is validated when "gun_1" is selected, while base entries are not.
        if (!directory && !selected.isEmpty()) {
            try (ZipFile zip = new ZipFile(path.toFile())) {
                var entries = zip.entries();
                while (entries.hasMoreElements()) {
                    String name = entries.nextElement().getName();
                    int slash = name.indexOf('/');
                    if (slash >= 0 && selected.contains(name.substring(0, slash))) validateEntryPath(name);
                }
            }
        }
        FileSystem archive = directory ? null : FileSystems.newFileSystem(path, Map.of());
        try {
            // A directory base is taken as a real path, so the startsWith test on resolved link
            // targets below compares real paths.
            Path base = directory ? path.toRealPath() : archive.getPath("/");
            Component title = Component.literal(path.getFileName().toString());
            List<PackResources> result = new ArrayList<>(selected.size() + 1);
            // For selected [a, b] the result is [b, a, base].
            for (String overlay : selected.reversed()) {
                Path layer = base.resolve(overlay);
                if (!Files.isDirectory(layer)) throw new IOException("Missing overlay: " + overlay);
                // Directory packs only: any symbolic link under the overlay that is a directory,
                // or whose real target is outside base, fails the open.
                if (directory) try (Stream<Path> entries = Files.walk(layer)) { for (Path entry : (Iterable<Path>) entries::iterator) if (Files.isSymbolicLink(entry) && (Files.isDirectory(entry) || !entry.toRealPath().startsWith(base)))
                    throw new IOException("Linked overlay path outside layer: " + entry); }
                result.add(new PathPackResources(id, title, false, layer));
            }
            // The base layer comes last; its close override closes the zip file system and logs a
            // close failure instead of throwing it.
            result.add(new PathPackResources(id, title, false, base) { @Override public void close() { if (archive != null) try { archive.close(); } catch (IOException error) { GunMod.LOGGER.warn("Closing gun pack {}", path, error); } } });
            return result;
        } catch (IOException | RuntimeException | Error error) {
            // A failure while closing is attached as suppressed, so the original error is the one
            // rethrown.
            if (archive != null) try { archive.close(); } catch (IOException suppressed) { error.addSuppressed(suppressed); }
            throw error;
        }
    }

    public static void validateEntryPath(String name) throws IOException {
        // One trailing slash is removed so directory entries such as "a/b/" pass; "a//" becomes
        // "a/" and still fails on its empty last segment.
        String candidate = name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
        // Entry names use "/" as separator; backslashes, colons and empty or
        // dot segments are rejected.
        if (name.contains("\\") || name.contains(":")) throw new IOException("Invalid pack path: " + name);
        // The limit -1 keeps empty segments, so "/a", "a//b" and "a/../b" are all rejected.
        for (String component : candidate.split("/", -1))
            if (component.isEmpty() || component.equals(".") || component.equals(".."))
                throw new IOException("Invalid pack path: " + name);
    }
}
