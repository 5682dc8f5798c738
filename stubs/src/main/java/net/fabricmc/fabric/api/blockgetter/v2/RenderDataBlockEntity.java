// Stand-in for Fabric API's RenderDataBlockEntity: a block entity that hands data to its block's
// model when the chunk is meshed.
package net.fabricmc.fabric.api.blockgetter.v2;

public interface RenderDataBlockEntity {
    default Object getRenderData() {
        return null;
    }
}
