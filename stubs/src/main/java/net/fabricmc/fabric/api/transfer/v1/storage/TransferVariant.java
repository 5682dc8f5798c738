// Stand-in for Fabric Transfer API's TransferVariant: an immutable kind of resource (item and data).
package net.fabricmc.fabric.api.transfer.v1.storage;

public interface TransferVariant<O> {
    boolean isBlank();

    O getObject();
}
