/*
 * Loads gun index JSON from index/guns through the shared base. It then rebuilds the network cache
 * so that each synced entry carries an extra has_unload_ammo_script flag taken from the loaded
 * index.
 */
package com.tacz.guns.resource.manager;

import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tacz.guns.resource.CommonAssetsManager;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.network.DataType;

import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;

public class GunIndexManager extends CommonDataManager<CommonGunIndex> {
    public GunIndexManager() {
        super(DataType.GUN_INDEX, CommonGunIndex.class, CommonAssetsManager.GSON, "index/guns", "GunIndexLoader");
    }

    @Override
    protected void apply(Map<Identifier, JsonElement> objects, ResourceManager resourceManager, ProfilerFiller profiler) {
        super.apply(objects, resourceManager, profiler);
        ImmutableMap.Builder<Identifier, String> builder = ImmutableMap.builder();
        // Ids whose index did not load, so that getData returns null, are still synced as their
        // unmodified JSON text.
        objects.forEach((id, element) -> {
            CommonGunIndex index = getData(id);
            if (index == null) {
                builder.put(id, element.toString());
                return;
            }
            // Sync a copy of the index that also tells whether an unload ammo script exists
            JsonObject synced = element.getAsJsonObject().deepCopy();
            synced.addProperty("has_unload_ammo_script", index.hasUnloadAmmoScript());
            builder.put(id, synced.toString());
        });
        // The finished map replaces networkCache as a whole, after super.apply has run.
        this.networkCache = builder.build();
    }
}
