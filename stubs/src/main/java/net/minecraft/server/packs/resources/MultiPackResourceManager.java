// Stand-in for Minecraft's MultiPackResourceManager: a ResourceManager over a list of packs of one
// type, the last pack on top.
package net.minecraft.server.packs.resources;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

/**
 * Unlike Minecraft's manager, this one applies no pack filter sections, and the Resources it makes
 * carry no .mcmeta metadata.
 */
public class MultiPackResourceManager implements ResourceManager, AutoCloseable {
    private final PackType type;
    private final List<PackResources> packs;

    public MultiPackResourceManager(PackType type, List<PackResources> packs) {
        this.type = type;
        this.packs = List.copyOf(packs);
    }

    @Override
    public Set<String> getNamespaces() {
        Set<String> namespaces = new TreeSet<>();
        packs.forEach(pack -> namespaces.addAll(pack.getNamespaces(type)));
        return namespaces;
    }

    @Override
    public Optional<Resource> getResource(Identifier id) {
        List<Resource> stack = getResourceStack(id);
        return stack.isEmpty() ? Optional.empty() : Optional.of(stack.getLast());
    }

    @Override
    public List<Resource> getResourceStack(Identifier id) {
        List<Resource> stack = new ArrayList<>();
        for (PackResources pack : packs) {
            IoSupplier<InputStream> supplier = pack.getResource(type, id);
            if (supplier != null) {
                stack.add(new Resource(pack, supplier));
            }
        }
        return stack;
    }

    @Override
    public Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter) {
        Map<Identifier, Resource> result = new TreeMap<>();
        listResourceStacks(path, filter).forEach((id, stack) -> result.put(id, stack.getLast()));
        return result;
    }

    @Override
    public Map<Identifier, List<Resource>> listResourceStacks(String path, Predicate<Identifier> filter) {
        Map<Identifier, List<Resource>> result = new TreeMap<>();
        for (PackResources pack : packs) {
            for (String namespace : pack.getNamespaces(type)) {
                pack.listResources(type, namespace, path, (id, supplier) -> {
                    if (filter.test(id)) {
                        result.computeIfAbsent(id, key -> new ArrayList<>()).add(new Resource(pack, supplier));
                    }
                });
            }
        }
        return result;
    }

    @Override
    public Stream<PackResources> listPacks() {
        return packs.stream();
    }

    @Override
    public void close() {
        packs.forEach(PackResources::close);
    }
}
