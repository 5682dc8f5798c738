// Stand-in for Fabric Loader: one loaded mod, as read from a fabric.mod.json on the class path.
package net.fabricmc.loader.api;

import net.fabricmc.loader.api.metadata.ModMetadata;

public interface ModContainer {
    ModMetadata getMetadata();
}
