/*
 * Serves a resource pack from a directory tree by resolving identifiers to files under the root.
 * Single lookups try the identifier's own path first and fall back to the legacy folder name only
 * when nothing is found there. Listings cover both folders and report every file under the current
 * name. A path that is not a regular file reads as absent (null), not as an error.
 */
package cn.syvenia.tacz.util.forge;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.IoSupplier;

import org.jetbrains.annotations.Nullable;

/**
 * A pack read from a directory tree: a folder on disk or the root of an opened zip file system.
 * Folders under their legacy plural names (see LegacyGunPackPaths) are found under the current
 * names too.
 */
public class PathPackResources implements PackResources {
    private final PackLocationInfo location;
    private final Path root;

    public PathPackResources(String id, Component title, boolean builtin, Path root) {
        this.location = new PackLocationInfo(id, title);
        this.root = root;
    }

    @Override
    @Nullable
    public IoSupplier<InputStream> getRootResource(String... path) {
        // Segments are joined with "/" and resolved against the root. A missing or non-regular
        // file gives null.
        return file(root.resolve(String.join("/", path)));
    }

    @Override
    @Nullable
    public IoSupplier<InputStream> getResource(PackType type, Identifier id) {
        Path namespace = root.resolve(type.getDirectory()).resolve(id.getNamespace());
        IoSupplier<InputStream> found = file(namespace.resolve(id.getPath()));
        String legacy = LegacyGunPackPaths.legacy(id.getPath());
        // The legacy path is tried only when the current one has no file and LegacyGunPackPaths
        // gives a legacy name; otherwise the first lookup's result, possibly null, is returned.
        return found != null || legacy == null ? found : file(namespace.resolve(legacy));
    }

    @Override
    public void listResources(PackType type, String namespace, String path, ResourceOutput output) {
        Path base = root.resolve(type.getDirectory()).resolve(namespace);
        list(base, path, path, namespace, output);
        String legacy = LegacyGunPackPaths.legacy(path);
        if (legacy != null) {
            // Files found under the legacy folder are reported under the requested path, as if
            // they lived in the current folder.
            list(base, legacy, path, namespace, output);
        }
    }

    /** Every file under base/dir, reported under the path it has with dir read as reported. */
    private static void list(Path base, String dir, String reported, String namespace, ResourceOutput output) {
        // A missing start folder lists nothing instead of failing.
        Path start = base.resolve(dir);
        if (!Files.isDirectory(start)) {
            return;
        }
        try (Stream<Path> files = Files.walk(start)) {
            // Sorting the walk gives a stable listing order, independent of the file system's
            // order.
            files.filter(Files::isRegularFile).sorted().forEach(file -> {
                // Backslashes are turned into slashes so that paths built with Windows separators
                // still form valid identifiers.
                String relative = start.relativize(file).toString().replace('\\', '/');
                // The id is namespace:reported/relative. For example, reported "guns" with file
                // x/y.json under dir gives namespace:guns/x/y.json. Names that do not parse are
                // skipped silently.
                Identifier id = Identifier.tryParse(namespace + ":" + reported + "/" + relative);
                if (id != null) {
                    output.accept(id, IoSupplier.create(file));
                }
            });
        } catch (IOException e) {
            // ResourceOutput and listResources declare no checked exceptions, so the IOException
            // is rethrown unchecked.
            throw new UncheckedIOException("Cannot list " + start, e);
        }
    }

    @Override
    public Set<String> getNamespaces(PackType type) {
        // A TreeSet returns the namespaces sorted and without duplicates.
        Set<String> namespaces = new TreeSet<>();
        Path dir = root.resolve(type.getDirectory());
        if (Files.isDirectory(dir)) {
            try (Stream<Path> entries = Files.list(dir)) {
                // Any slash that a directory name from a zip file system carries is stripped
                // before the name is checked. Folders whose names are not valid namespaces are
                // ignored.
                entries.filter(Files::isDirectory)
                        .map(entry -> entry.getFileName().toString().replace("/", ""))
                        .filter(Identifier::isValidNamespace)
                        .forEach(namespaces::add);
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot list " + dir, e);
            }
        }
        return namespaces;
    }

    @Override
    public PackLocationInfo location() {
        return location;
    }

    /**
     * Nothing is released here. A zip file system behind the root is not closed by this pack.
     */
    @Override
    public void close() {
    }

    @Nullable
    private static IoSupplier<InputStream> file(Path path) {
        return Files.isRegularFile(path) ? IoSupplier.create(path) : null;
    }
}
