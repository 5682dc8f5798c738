/*
 * Picks the overlay directories of a gun pack whose Minecraft version range covers the running
 * version, checks that they exist and stay inside the pack root (a folder or a zip archive), then
 * opens the pack as the root plus those overlays. resolve calls matches for each entry, and open
 * calls validate before building anything. For zip archives, validate calls validateEntryPath on
 * every entry under an active overlay. A zip pack keeps one file system open, and
 * OverlayPackResources takes it over to close later.
 */
package com.tacz.guns.resource;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PathPackResources;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.apache.maven.artifact.versioning.InvalidVersionSpecificationException;
import org.apache.maven.artifact.versioning.VersionRange;

public final class GunPackOverlayResolver {

    private GunPackOverlayResolver() {
    }

    /**
     * Every entry is checked before any is selected, so one bad or duplicate directory rejects the
     * whole pack even if it would not match. The result keeps entry order: at 1.21.1, entries "a"
     * [1.21.1] and "b" [1.20,1.21) give ["a"].
     */
    public static List<String> resolve(PackMeta meta, String minecraftVersion) {
        if (meta.getOverlays() == null) {
            return List.of();
        }
        if (meta.getOverlays().entries() == null) {
            throw new IllegalArgumentException("overlays.entries must be an array");
        }
        Set<String> directories = new HashSet<>();
        List<String> selected = new ArrayList<>();
        for (PackMeta.OverlayEntry entry : meta.getOverlays().entries()) {
            // The pattern allows only one lowercase path component, with no slashes or dots, and
            // the names assets and data are refused.
            if (entry == null || entry.directory() == null || !entry.directory().matches("[a-z0-9_-]+") || Set.of("assets", "data").contains(entry.directory())) {
                throw new IllegalArgumentException("Invalid overlay directory: " + entry);
            }
            if (!directories.add(entry.directory())) {
                throw new IllegalArgumentException("Duplicate overlay directory: " + entry.directory());
            }
            if (matches(entry.minecraft(), minecraftVersion)) {
                selected.add(entry.directory());
            }
        }
        return List.copyOf(selected);
    }

    public static boolean matches(String specification, String version) {
        if (specification == null || specification.isBlank()) {
            throw new IllegalArgumentException("Missing Minecraft version range");
        }
        try {
            VersionRange range = VersionRange.createFromVersionSpec(specification);
            // A bare version such as "1.21.1" parses with no restrictions and would accept any
            // version, so brackets are required.
            if (!range.hasRestrictions()) {
                throw new IllegalArgumentException("Use an explicit Minecraft range, e.g. [1.21.1]: " + specification);
            }
            // Non-numeric versions (snapshots etc.) only match an exact single-version range
            if (!version.matches("\\d+\\.\\d+(?:\\.\\d+)?")) {
                return specification.equals("[" + version + "]");
            }
            // For example, "[1.20,1.21)" contains 1.20.4 but not 1.21.
            return range.containsVersion(new DefaultArtifactVersion(version));
        } catch (InvalidVersionSpecificationException exception) {
            throw new IllegalArgumentException("Invalid Minecraft version range: " + specification, exception);
        }
    }

    /**
     * An empty list returns without touching root. Folder packs compare real paths, so links that
     * lead out of the root are caught. Zip entries are checked by name only, and each active
     * overlay must have at least one entry.
     */
    public static void validate(Path root, List<String> activeOverlays) throws IOException {
        if (activeOverlays.isEmpty()) {
            return;
        }
        if (Files.isDirectory(root)) {
            Path realRoot = root.toRealPath();
            for (String directory : activeOverlays) {
                Path overlay = root.resolve(directory);
                if (!Files.isDirectory(overlay) || !overlay.toRealPath().startsWith(realRoot)) {
                    throw new IOException("Missing or escaping overlay directory: " + directory);
                }
                try (Stream<Path> paths = Files.walk(overlay)) {
                    for (Path path : paths.toList()) {
                        // Linked directories are refused outright, while a linked file passes only
                        // if its real target lies inside the root.
                        if (Files.isSymbolicLink(path) && Files.isDirectory(path)) {
                            throw new IOException("Linked overlay directories are not supported: " + path);
                        }
                        if (!path.toRealPath().startsWith(realRoot)) {
                            throw new IOException("Overlay path escapes gun pack: " + path);
                        }
                    }
                }
            }
        } else {
            // Any root that is not a folder is opened as a zip, and a non-zip file fails here with
            // an IOException.
            try (ZipFile zip = new ZipFile(root.toFile())) {
                Set<String> found = new HashSet<>();
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    String name = entry.getName();
                    for (String directory : activeOverlays) {
                        // The trailing slash keeps overlay "abc" from claiming "abcd/x". An entry
                        // such as "abc/" on its own also counts the overlay as found.
                        if (name.startsWith(directory + "/")) {
                            validateEntryPath(name);
                            found.add(directory);
                        }
                    }
                }
                if (!found.containsAll(activeOverlays)) {
                    throw new IOException("Missing overlay directories: " + activeOverlays.stream().filter(name -> !found.contains(name)).toList());
                }
            }
        }
    }

    /**
     * Absolute names, backslashes and colons are refused. So are empty, "." and ".." components,
     * and only one trailing slash is allowed. For example, "a/../b" fails on "..", and "a//b"
     * fails on its empty component.
     */
    public static void validateEntryPath(String name) throws IOException {
        if (name.isEmpty() || name.startsWith("/") || name.contains("\\") || name.contains(":")) {
            throw new IOException("Unsafe pack path: " + name);
        }
        for (String component : (name.endsWith("/") ? name.substring(0, name.length() - 1) : name).split("/", -1)) {
            if (component.isEmpty() || component.equals(".") || component.equals("..")) {
                throw new IOException("Unsafe pack path: " + name);
            }
        }
    }

    /**
     * Validation runs first, so an invalid pack never opens a file system. A folder pack needs no
     * extra handle, so the archive is null.
     */
    public static PackResources open(Path root, PackLocationInfo info, List<String> activeOverlays) throws IOException {
        validate(root, activeOverlays);
        List<PackResources> overlays = new ArrayList<>();
        if (Files.isDirectory(root)) {
            for (String directory : activeOverlays) {
                overlays.add(new PathPackResources(info, root.resolve(directory)));
            }
            return new OverlayPackResources(new PathPackResources(info, root), overlays, null);
        }
        // On success, the open file system is handed to OverlayPackResources. If building fails,
        // it is closed here, and any close error is added to the original exception.
        FileSystem fileSystem = FileSystems.newFileSystem(root, Map.of());
        try {
            Path zipRoot = fileSystem.getPath("/");
            for (String directory : activeOverlays) {
                overlays.add(new PathPackResources(info, zipRoot.resolve(directory)));
            }
            return new OverlayPackResources(new PathPackResources(info, zipRoot), overlays, fileSystem);
        } catch (RuntimeException | Error exception) {
            try {
                fileSystem.close();
            } catch (IOException closeException) {
                exception.addSuppressed(closeException);
            }
            throw exception;
        }
    }
}
