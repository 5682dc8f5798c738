/*
 * Drops any pending gun-pack sync on both login and logout. On login it also clears the common
 * assets manager, the common network cache and the client index, but only when there is a
 * connection and its m_129531_() check is false.
 */
package com.tacz.guns.client.event;

import com.tacz.guns.client.resource.ClientIndexManager;
import com.tacz.guns.network.message.ServerMessageSyncGunPack;
import com.tacz.guns.resource.CommonAssetsManager;
import com.tacz.guns.resource.network.CommonNetworkCache;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "tacz")
public class CommonNetworkCacheEvent {

    @SubscribeEvent
    public static void onClientPlayerLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        ServerMessageSyncGunPack.clearPendingSync();
        // 单机和局域网开放时不清空数据。
        if (event.getConnection() != null && !event.getConnection().m_129531_()) {
            // 客户端在加入服务端之前，清空缓存数据。
            CommonAssetsManager.clearInstance();
            CommonNetworkCache.INSTANCE.clear();
            ClientIndexManager.clear();
        }
    }

    @SubscribeEvent
    public static void onClientPlayerLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Logout only drops the pending sync. The cached data stays until the next login decides
        // whether to clear it.
        ServerMessageSyncGunPack.clearPendingSync();
    }
}
