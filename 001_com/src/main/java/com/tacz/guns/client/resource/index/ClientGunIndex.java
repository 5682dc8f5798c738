/*
 * Holds, for client-side use, a synced gun's name, type and gun data taken from its common index;
 * getInstance is the only way to build one.
 */
package com.tacz.guns.client.resource.index;

import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.data.gun.GunData;

/**
 * The client's view of one synced gun: its name, type and gun data.
 */
public class ClientGunIndex {
    private final String name;
    private final String type;
    private final GunData gunData;

    /**
     * All three values are read here at construction, so the common index must already hold its
     * pojo.
     */
    private ClientGunIndex(CommonGunIndex index) {
        this.name = index.getPojo().getName();
        this.type = index.getType();
        this.gunData = index.getGunData();
    }

    public static ClientGunIndex getInstance(CommonGunIndex index) {
        return new ClientGunIndex(index);
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public GunData getGunData() {
        return gunData;
    }
}
