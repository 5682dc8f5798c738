// Stand-in for Minecraft's RepositorySource: a finder that a PackRepository asks for packs.
package net.minecraft.server.packs.repository;

public interface RepositorySource {
}
