package com.tacz.guns.resource.manager;

import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tacz.guns.resource.CommonAssetsManager;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.network.DataType;

import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_3300;
import net.minecraft.class_3695;

public class GunIndexManager extends CommonDataManager<CommonGunIndex> {
    public GunIndexManager() {
        super(DataType.GUN_INDEX, CommonGunIndex.class, CommonAssetsManager.GSON, "index/guns", "GunIndexLoader");
    }

    @Override
    protected void method_18788(Map<class_2960, JsonElement> objects, class_3300 resourceManager, class_3695 profiler) {
        // The parent reload runs first so that getData(id) returns the indexes parsed in this
        // reload.
        super.method_18788(objects, resourceManager, profiler);
        ImmutableMap.Builder<class_2960, String> builder = ImmutableMap.builder();
        objects.forEach((id, element) -> {
            CommonGunIndex index = getData(id);
            // Entries that produced no index are sent as their raw JSON, unchanged.
            if (index == null) {
                builder.put(id, element.toString());
                return;
            }
            // Sync a copy of the index that also tells whether an unload ammo script exists
            JsonObject synced = element.getAsJsonObject().deepCopy();
            synced.addProperty("has_unload_ammo_script", index.hasUnloadAmmoScript());
            builder.put(id, synced.toString());
        });
        // The whole cache is replaced, so ids missing from this reload are no longer sent.
        this.networkCache = builder.build();
    }
}
