// Stand-in for Fabric Loader: the "client" entrypoint interface, called after the "main" ones on the client.
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
