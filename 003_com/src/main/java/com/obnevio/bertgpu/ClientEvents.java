/*
 * Hooks GpuArmor.clear into client resource reloads under the id bertsarmor:bertgpu_cache,
 * ignoring the resource manager, so cached meshes and pipelines are rebuilt on next use after a
 * reload.
 */
package com.obnevio.bertgpu;

import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

/** Clears the GPU armor caches whenever client resources reload. */
public final class ClientEvents {
    public static void register() {
        ResourceLoader.get(PackType.CLIENT_RESOURCES).registerReloadListener(
                Identifier.fromNamespaceAndPath("bertsarmor", "bertgpu_cache"),
                (ResourceManagerReloadListener)manager -> GpuArmor.clear());
    }
}
