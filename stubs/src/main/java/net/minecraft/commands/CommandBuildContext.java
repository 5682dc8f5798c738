// Stand-in for Minecraft's CommandBuildContext: the registries that argument types read.
package net.minecraft.commands;

public interface CommandBuildContext {
}
