// Stand-in for Minecraft's PackRepository: the packs its finders offer, and the ones selected to
// load. The finders field is not final and not private: the mods' mixin widens it (@Mutable), and
// the stand-in applies that mixin to a subclass (see InterfaceMixins).
package net.minecraft.server.packs.repository;

import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.server.packs.PackResources;

public class PackRepository {
    Set<RepositorySource> sources;
    private Map<String, Pack> available = Map.of();
    private List<Pack> selected = List.of();

    public PackRepository(RepositorySource... sources) {
        this.sources = ImmutableSet.copyOf(sources);
    }

    /** Asks every finder for its packs again; the selected packs still offered stay selected. */
    public void reload() {
        Map<String, Pack> found = new LinkedHashMap<>();
        sources.forEach(source -> source.loadPacks(pack -> found.putIfAbsent(pack.getId(), pack)));
        available = found;
        setSelected(getSelectedIds());
    }

    /** Selects the offered packs of these ids and every required pack: bottom packs first, then top ones, in finder order. */
    public void setSelected(Collection<String> ids) {
        List<Pack> chosen = available.values().stream().filter(pack -> pack.isRequired() || ids.contains(pack.getId())).toList();
        selected = Stream.concat(chosen.stream().filter(pack -> pack.getDefaultPosition() == Pack.Position.BOTTOM),
                chosen.stream().filter(pack -> pack.getDefaultPosition() == Pack.Position.TOP)).toList();
    }

    public Collection<String> getSelectedIds() {
        return selected.stream().map(Pack::getId).toList();
    }

    /** Opens the selected packs, bottom first; the caller closes them. */
    public List<PackResources> openAllSelected() {
        return selected.stream().map(Pack::open).toList();
    }
}
