package com.tacz.guns.resource.index;

import com.google.common.base.Preconditions;
import com.tacz.guns.resource.CommonAssetsManager;
import com.tacz.guns.resource.pojo.GunIndexPOJO;
import com.tacz.guns.resource.pojo.data.gun.BulletData;
import com.tacz.guns.resource.pojo.data.gun.GunData;

import net.minecraft.util.Mth;

/**
 * Validated view of one gun index entry with its gun data. getInstance throws
 * IllegalArgumentException when the entry, its type or its data file is missing.
 */
public class CommonGunIndex {
    private GunIndexPOJO pojo;
    private GunData gunData;
    private String type;
    private int sort;

    private CommonGunIndex() {
    }

    public static CommonGunIndex getInstance(GunIndexPOJO pojo) throws IllegalArgumentException {
        CommonGunIndex index = new CommonGunIndex();
        Preconditions.checkArgument(pojo != null, "index object file is empty");
        Preconditions.checkArgument(pojo.getType() != null && !pojo.getType().isEmpty(), "index object missing type field");
        Preconditions.checkArgument(pojo.getData() != null, "index object missing pojoData field");
        GunData data = CommonAssetsManager.get().getGunData(pojo.getData());
        Preconditions.checkArgument(data != null, "there is no corresponding data file");
        Preconditions.checkArgument(data.getAmmoId() != null, "ammo id is empty");
        index.pojo = pojo;
        index.gunData = data;
        index.type = pojo.getType();
        index.sort = Mth.clamp(pojo.getSort(), 0, 1 << 16);
        return index;
    }

    public GunIndexPOJO getPojo() {
        return pojo;
    }

    public GunData getGunData() {
        return gunData;
    }

    public BulletData getBulletData() {
        return gunData.getBulletData();
    }

    public String getType() {
        return type;
    }

    public int getSort() {
        return sort;
    }

    /** Known on the server; clients read the flag the server put into the synced index. */
    public boolean hasUnloadAmmoScript() {
        return pojo.hasUnloadAmmoScript();
    }

    /** A gun driven by a script unloads only when the script says how. */
    public boolean canUnloadAmmo() {
        return pojo.getScript() == null || hasUnloadAmmoScript();
    }
}
