package cn.syvenia.tacz.api.mixin;

import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.RepositorySource;

/**
 * Added to {@link PackRepository} by PackRepositoryMixin: lets a pack finder join the repository
 * after it was made.
 */
public interface PackRepositoryExtension {
    void tacz$addPackFinder(RepositorySource finder);
}
