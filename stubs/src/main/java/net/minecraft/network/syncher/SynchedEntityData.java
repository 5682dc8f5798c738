// Stand-in for Minecraft's SynchedEntityData: the values of an entity that are sent to its clients
// (an entity defines them through the builder; none are kept here).
package net.minecraft.network.syncher;

public class SynchedEntityData {
    public static class Builder {
    }
}
