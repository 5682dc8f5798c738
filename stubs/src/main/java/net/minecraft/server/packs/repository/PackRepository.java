// Stand-in for Minecraft's PackRepository: holds the pack finders it was made with (the field a
// mixin widens). Packs themselves are not modelled.
package net.minecraft.server.packs.repository;

import java.util.Set;

public class PackRepository {
    private final Set<RepositorySource> sources;

    public PackRepository(RepositorySource... sources) {
        this.sources = Set.of(sources);
    }
}
