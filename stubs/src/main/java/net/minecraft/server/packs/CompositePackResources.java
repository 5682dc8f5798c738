// Stand-in for Minecraft's CompositePackResources: a pack with overlays, each overlay above the
// primary pack and above the overlays before it.
package net.minecraft.server.packs;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.IoSupplier;

import org.jetbrains.annotations.Nullable;

public class CompositePackResources implements PackResources {
    private final PackResources primaryPackResources;
    /** Bottom first: the primary pack, then the overlays. */
    private final List<PackResources> layers;

    public CompositePackResources(PackResources primaryPackResources, List<PackResources> packResourcesStack) {
        this.primaryPackResources = primaryPackResources;
        this.layers = new ArrayList<>(packResourcesStack.size() + 1);
        this.layers.add(primaryPackResources);
        this.layers.addAll(packResourcesStack);
    }

    @Override
    @Nullable
    public IoSupplier<InputStream> getRootResource(String... path) {
        return primaryPackResources.getRootResource(path);
    }

    @Override
    @Nullable
    public IoSupplier<InputStream> getResource(PackType type, Identifier id) {
        for (PackResources layer : layers.reversed()) {
            IoSupplier<InputStream> found = layer.getResource(type, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public void listResources(PackType type, String namespace, String path, ResourceOutput output) {
        // Output comes sorted by id here, while the game's composite hands ids out in no set
        // order; as in the game, the top layer's file wins.
        Map<Identifier, IoSupplier<InputStream>> found = new TreeMap<>();
        layers.forEach(layer -> layer.listResources(type, namespace, path, found::put));
        found.forEach(output);
    }

    @Override
    public Set<String> getNamespaces(PackType type) {
        // Namespaces come sorted here; the game's set has no order.
        Set<String> namespaces = new TreeSet<>();
        layers.forEach(layer -> namespaces.addAll(layer.getNamespaces(type)));
        return namespaces;
    }

    @Override
    public PackLocationInfo location() {
        return primaryPackResources.location();
    }

    @Override
    public void close() {
        layers.forEach(PackResources::close);
    }
}
