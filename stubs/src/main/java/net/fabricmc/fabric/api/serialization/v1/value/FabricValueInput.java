// Stand-in for Fabric API's FabricValueInput: the extra reads Fabric adds to ValueInput.
package net.fabricmc.fabric.api.serialization.v1.value;

import java.util.Optional;

public interface FabricValueInput {
    Optional<byte[]> getOptionalByteArray(String key);
}
