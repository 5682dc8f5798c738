// Stand-in for Minecraft's PackResources: one pack's files, read by pack type, namespace and path.
package net.minecraft.server.packs;

import java.io.InputStream;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.IoSupplier;

import org.jetbrains.annotations.Nullable;

public interface PackResources extends AutoCloseable {
    /** A file at the pack root, such as pack.mcmeta; null when absent. */
    @Nullable
    IoSupplier<InputStream> getRootResource(String... path);

    /** The file <type dir>/<namespace>/<path>; null when absent. */
    @Nullable
    IoSupplier<InputStream> getResource(PackType type, Identifier id);

    /** Every file under <type dir>/<namespace>/<path>/, with its id (namespace, path from the namespace dir). */
    void listResources(PackType type, String namespace, String path, ResourceOutput output);

    Set<String> getNamespaces(PackType type);

    PackLocationInfo location();

    default String packId() {
        return location().id();
    }

    @Override
    void close();

    @FunctionalInterface
    interface ResourceOutput extends BiConsumer<Identifier, IoSupplier<InputStream>> {
    }
}
