package cn.syvenia.tacz.mixin.common;

import cn.syvenia.tacz.api.mixin.PackRepositoryExtension;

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

    @Override
    public synchronized void tacz$addPackFinder(RepositorySource finder) {
        // Swaps in a mutable, insertion-ordered set once (@Mutable allows reassigning the final
        // field); new finders go last, and adding one that is already present changes nothing.
        this.sources = PackRepositoryExtension.withFinder(this.sources, finder);
    }

}
