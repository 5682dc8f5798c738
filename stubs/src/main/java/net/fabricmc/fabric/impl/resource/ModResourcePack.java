// Stand-in for the Fabric API's mod resource packs: the assets/ and data/ files of the mods on the
// class path, as one pack that the client's resource manager reads.
package net.fabricmc.fabric.impl.resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.IoSupplier;

public final class ModResourcePack implements PackResources {
    private final PackLocationInfo location = new PackLocationInfo("fabric", Component.literal("Mod resources"));
    private final ClassLoader loader = ModResourcePack.class.getClassLoader();

    @Override
    public IoSupplier<InputStream> getRootResource(String... path) {
        return supplier(String.join("/", path));
    }

    @Override
    public IoSupplier<InputStream> getResource(PackType type, Identifier id) {
        return supplier(type.getDirectory() + "/" + id.getNamespace() + "/" + id.getPath());
    }

    @Override
    public void listResources(PackType type, String namespace, String path, ResourceOutput output) {
        for (Path dir : roots(type.getDirectory() + "/" + namespace + "/" + path)) {
            Path namespaceDir = dir;
            for (int i = 0; !path.isEmpty() && i < path.split("/").length; i++) {
                namespaceDir = namespaceDir.getParent();
            }
            Path base = namespaceDir;
            try (Stream<Path> files = Files.walk(dir)) {
                files.filter(Files::isRegularFile).sorted().forEach(file -> output.accept(
                        Identifier.fromNamespaceAndPath(namespace, base.relativize(file).toString().replace('\\', '/')),
                        IoSupplier.create(file)));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    @Override
    public Set<String> getNamespaces(PackType type) {
        Set<String> namespaces = new TreeSet<>();
        for (Path dir : roots(type.getDirectory())) {
            try (Stream<Path> children = Files.list(dir)) {
                // Every subdirectory is taken as a namespace, even one whose name is not a valid
                // namespace, while Fabric API's mod packs skip such names with a warning.
                children.filter(Files::isDirectory).forEach(child -> namespaces.add(child.getFileName().toString().replace("/", "")));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return namespaces;
    }

    @Override
    public PackLocationInfo location() {
        return location;
    }

    @Override
    public void close() {
    }

    private IoSupplier<InputStream> supplier(String name) {
        URL url = loader.getResource(name);
        return url == null ? null : url::openStream;
    }

    /** The directories with that name in every class path root, folders and jars alike. */
    private List<Path> roots(String name) {
        List<Path> roots = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources(name))) {
                if (url.getProtocol().equals("jar")) {
                    try {
                        roots.add(FileSystems.getFileSystem(url.toURI()).provider().getPath(url.toURI()));
                    } catch (FileSystemNotFoundException e) {
                        roots.add(FileSystems.newFileSystem(url.toURI(), Map.of()).provider().getPath(url.toURI()));
                    }
                } else {
                    roots.add(Paths.get(url.toURI()));
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot list mod resources " + name, e);
        }
        return roots;
    }
}
