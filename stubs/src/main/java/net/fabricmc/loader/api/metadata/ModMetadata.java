// Stand-in for Fabric Loader: the fields of a fabric.mod.json that the project reads.
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

public interface ModMetadata {
    String getId();

    Version getVersion();
}
