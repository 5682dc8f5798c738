// Stand-in for Fabric Loader: the "main" entrypoint interface, called once at start on both sides.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
