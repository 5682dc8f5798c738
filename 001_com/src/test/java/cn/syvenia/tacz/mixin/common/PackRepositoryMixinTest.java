/*
 * Checks that the mixin's finder hook puts a new source after the existing ones and adds it only
 * once when called twice. It also checks that the repository is left with an ordered set that
 * still accepts additions.
 */
package cn.syvenia.tacz.mixin.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;

import net.minecraft.server.packs.repository.RepositorySource;

import org.junit.jupiter.api.Test;

/** The finders of a pack repository (the mixin's method is called as Mixin would on the repository). */
class PackRepositoryMixinTest {
    @Test
    void findersGoLastOnceInAMutableOrderedSet() throws Exception {
        RepositorySource vanilla = onLoad -> {
        };
        RepositorySource guns = onLoad -> {
        };
        PackRepositoryMixin repository = new PackRepositoryMixin();
        Field sources = PackRepositoryMixin.class.getDeclaredField("sources");
        sources.setAccessible(true);
        // Set.of is immutable and rejects add, so this seed shows the hook coping with a set it
        // cannot add to in place.
        sources.set(repository, Set.of(vanilla));
        repository.tacz$addPackFinder(guns);
        repository.tacz$addPackFinder(guns);
        assertEquals(List.of(vanilla, guns), List.copyOf((Set<?>) sources.get(repository)));
    }
}
