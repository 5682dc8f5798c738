package com.tacz.guns.client.resource;

import com.tacz.guns.client.resource.index.ClientGunIndex;
import com.tacz.guns.resource.network.CommonNetworkCache;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.resources.Identifier;

/**
 * The client's indexes, rebuilt from the synced gun pack data after each sync. The revision counts
 * every rebuild and clear, so views built from the indexes know when they are stale.
 */
@Environment(EnvType.CLIENT)
public final class ClientIndexManager {
    private static volatile Map<Identifier, ClientGunIndex> gunIndex = Map.of();
    private static volatile long revision;

    private ClientIndexManager() {
    }

    public static void reload() {
        Map<Identifier, ClientGunIndex> guns = new LinkedHashMap<>();
        CommonNetworkCache.INSTANCE.getAssets().getAllGunIndex().forEach((id, index) -> guns.put(id, ClientGunIndex.getInstance(index)));
        gunIndex = Collections.unmodifiableMap(guns);
        revision++;
    }

    public static void clear() {
        gunIndex = Map.of();
        revision++;
    }

    public static long resourceRevision() {
        return revision;
    }

    public static Map<Identifier, ClientGunIndex> getAllGunIndex() {
        return gunIndex;
    }
}
