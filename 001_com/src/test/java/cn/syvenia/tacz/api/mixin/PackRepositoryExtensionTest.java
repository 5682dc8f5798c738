package cn.syvenia.tacz.api.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;
import java.util.Set;

import net.minecraft.server.packs.repository.RepositorySource;

import org.junit.jupiter.api.Test;

class PackRepositoryExtensionTest {
    @Test
    void findersGoLastOnceInAMutableOrderedSet() {
        RepositorySource vanilla = new RepositorySource() {
        };
        RepositorySource guns = new RepositorySource() {
        };
        Set<RepositorySource> sources = PackRepositoryExtension.withFinder(Set.of(vanilla), guns);
        assertSame(sources, PackRepositoryExtension.withFinder(sources, guns));
        assertEquals(List.of(vanilla, guns), List.copyOf(sources));
    }
}
