/*
 * Adds a repository source to PackRepository after it has been built. It does this by replacing
 * the final sources field with an insertion-ordered copy, then adding to that copy.
 */
package cn.syvenia.tacz.mixin.common;

import cn.syvenia.tacz.api.mixin.PackRepositoryExtension;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.RepositorySource;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(PackRepository.class)
public class PackRepositoryMixin implements PackRepositoryExtension {

    @Shadow @Mutable @Final
    private Set<RepositorySource> sources;

    /**
     * Synchronized on the repository, so two callers can't both copy the set and have one copy
     * overwrite the other. A finder already in the set is not added twice.
     */
    @Override
    public synchronized void tacz$addPackFinder(RepositorySource finder) {
        // Swap in a mutable, insertion-ordered set before adding
        if (!(sources instanceof LinkedHashSet)) {
            // Copying into a LinkedHashSet keeps the existing sources in their order and makes
            // sure add works, whatever set the field held before. After the first call the field
            // is already a LinkedHashSet, so the copy is skipped.
            sources = new LinkedHashSet<>(sources);
        }
        this.sources.add(finder);
    }

}
