// Stand-in for Fabric API's FabricValueOutput: the extra writes Fabric adds to ValueOutput.
package net.fabricmc.fabric.api.serialization.v1.value;

public interface FabricValueOutput {
    void putByteArray(String key, byte[] value);
}
