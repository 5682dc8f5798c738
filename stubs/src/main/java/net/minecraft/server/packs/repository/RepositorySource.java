// Stand-in for Minecraft's RepositorySource: a finder that a PackRepository asks for packs.
package net.minecraft.server.packs.repository;

import java.util.function.Consumer;

@FunctionalInterface
public interface RepositorySource {
    /** Hands every pack it finds to onLoad. */
    void loadPacks(Consumer<Pack> onLoad);
}
