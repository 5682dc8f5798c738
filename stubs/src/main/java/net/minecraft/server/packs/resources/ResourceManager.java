// Stand-in for Minecraft's ResourceManager: the files of a stack of packs, later packs on top.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;

public interface ResourceManager {
    Set<String> getNamespaces();

    /** The top-most pack's file with this id. */
    Optional<Resource> getResource(Identifier id);

    /** The file with this id in every pack that has it, bottom pack first. */
    List<Resource> getResourceStack(Identifier id);

    /** The top-most file of every id under path (in every namespace) that the filter accepts, sorted by id. */
    Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter);

    /** As listResources, with every pack's file for each id, bottom pack first. */
    Map<Identifier, List<Resource>> listResourceStacks(String path, Predicate<Identifier> filter);

    Stream<PackResources> listPacks();
}
