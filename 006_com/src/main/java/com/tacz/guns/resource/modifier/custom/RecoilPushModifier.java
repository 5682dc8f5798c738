/*
 * Defines the recoil push attachment modifier. readJson reads a recoil_push object from a
 * modifier's JSON into a property, initCache seeds the cache with the gun's own recoil push data,
 * and eval lets attachments replace that value. Values are swapped whole, never combined.
 */
package com.tacz.guns.resource.modifier.custom;

import com.google.gson.annotations.SerializedName;
import com.tacz.guns.api.GunProperties;
import com.tacz.guns.api.modifier.CacheValue;
import com.tacz.guns.api.modifier.IAttachmentModifier;
import com.tacz.guns.api.modifier.JsonProperty;
import com.tacz.guns.resource.CommonAssetsManager;
import com.tacz.guns.resource.pojo.data.gun.GunData;
import com.tacz.guns.resource.pojo.data.gun.GunRecoilPushData;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.item.ItemStack;

public class RecoilPushModifier implements IAttachmentModifier<GunRecoilPushData, GunRecoilPushData> {
    public static final String ID = GunProperties.RECOIL_PUSH.name();

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public JsonProperty<GunRecoilPushData> readJson(String json) {
        Data data = CommonAssetsManager.GSON.fromJson(json, Data.class);
        // A null result from Gson, as for a null or empty string, becomes a property holding null,
        // the same as JSON without a recoil_push key.
        return new RecoilPushJsonProperty(data == null ? null : data.getRecoilPush());
    }

    @Override
    public CacheValue<GunRecoilPushData> initCache(ItemStack gunItem, GunData gunData) {
        return new CacheValue<>(gunData.getRecoilPushData());
    }

    @Override
    public void eval(List<GunRecoilPushData> modifiedValues, CacheValue<GunRecoilPushData> cache) {
        // The last non-null value wins
        for (GunRecoilPushData modifiedValue : modifiedValues) {
            if (modifiedValue != null) {
                cache.setValue(modifiedValue);
            }
        }
    }

    public static class RecoilPushJsonProperty extends JsonProperty<GunRecoilPushData> {
        public RecoilPushJsonProperty(@Nullable GunRecoilPushData value) {
            super(value);
        }

        @Override
        public void initComponents() {
            // do nothing
        }
    }

    /**
     * Gson target used only by readJson. Its field stays null when the recoil_push key is absent.
     */
    private static class Data {
        @Nullable
        @SerializedName("recoil_push")
        private GunRecoilPushData recoilPush = null;

        @Nullable
        public GunRecoilPushData getRecoilPush() {
            return recoilPush;
        }
    }
}
