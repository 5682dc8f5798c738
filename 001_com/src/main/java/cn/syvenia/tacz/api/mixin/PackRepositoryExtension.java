package cn.syvenia.tacz.api.mixin;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.RepositorySource;

/**
 * Added to {@link PackRepository} by PackRepositoryMixin: lets a pack finder join the repository
 * after it was made.
 */
public interface PackRepositoryExtension {
    void tacz$addPackFinder(RepositorySource finder);

    /**
     * The sources with the finder added last. A set that is not insertion-ordered (the
     * repository's own immutable one) is copied into a LinkedHashSet once, keeping its order; a
     * finder that is already present changes nothing.
     */
    static Set<RepositorySource> withFinder(Set<RepositorySource> sources, RepositorySource finder) {
        Set<RepositorySource> result = sources instanceof LinkedHashSet<RepositorySource> linked ? linked : new LinkedHashSet<>(sources);
        result.add(finder);
        return result;
    }
}
