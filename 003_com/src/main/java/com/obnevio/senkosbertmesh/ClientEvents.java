/*
 * Registers a client resource reload listener that, on each reload, clears Bert's raw OBJ mesh
 * cache and resets IndexedArmorMesh's reserved-byte budget to zero, so meshes prepared afterwards
 * start with the full 64 MiB.
 */
package com.obnevio.senkosbertmesh;

import com.belvevik.bertsarmor.client.model.RawObjMeshCache;

import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

public final class ClientEvents {
    public static void register() {
        ResourceLoader.get(PackType.CLIENT_RESOURCES).registerReloadListener(
                Identifier.fromNamespaceAndPath("bertsarmor", "senkosbertmesh_cache"),
                (ResourceManagerReloadListener) manager -> {
                    RawObjMeshCache.clear();
                    IndexedArmorMesh.resetBudget();
                });
    }
}
