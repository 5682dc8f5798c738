/*
 * Sets up the mod in a single init call: it registers items, entities, particles, effects, custom
 * types and creative tabs, hooks melee handling into entity attacks, and then sets up
 * capabilities. It also registers asset index managers for reloads, registers network payloads and
 * client-to-server packets, and sends synced data to players when the server syncs data pack
 * contents.
 */
package me.melnerex.lrtactical;

import cn.syvenia.tacz.api.event.AddReloadListenerEvent;

import me.melnerex.lrtactical.event.MeleeAttackHandler;
import me.melnerex.lrtactical.init.ModCapabilities;
import me.melnerex.lrtactical.init.ModCreativeTabs;
import me.melnerex.lrtactical.init.ModCustomTypes;
import me.melnerex.lrtactical.init.ModEffects;
import me.melnerex.lrtactical.init.ModEntities;
import me.melnerex.lrtactical.init.ModItems;
import me.melnerex.lrtactical.init.ModParticleTypes;
import me.melnerex.lrtactical.network.LrNetworkHandler;
import me.melnerex.lrtactical.resource.CommonAssetsManager;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EquipmentMod {
    public static final String MOD_ID = "lrtactical";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private EquipmentMod() {}

    public static void init() {
        ModItems.init();
        ModEntities.init();
        ModParticleTypes.init();
        ModEffects.init();
        ModCustomTypes.init();
        ModCreativeTabs.init();
        AttackEntityCallback.EVENT.register(MeleeAttackHandler::onAttackEntity);
        ModCapabilities.init();
        // On each reload-listener event, the throwable, melee and consumable index managers are
        // fetched through CommonAssetsManager.get() and added, so their data reloads together with
        // other resources.
        AddReloadListenerEvent.CALLBACK.register(listeners -> {
            listeners.addListener(CommonAssetsManager.get().getThrowableIndexManager());
            listeners.addListener(CommonAssetsManager.get().getMeleeIndexManager());
            listeners.addListener(CommonAssetsManager.get().getConsumableIndexManager());
        });
        LrNetworkHandler.registerPayloads();
        LrNetworkHandler.registerC2SPackets();
        // Runs syncToPlayer each time the server syncs data pack contents to a player.
        ServerLifecycleEvents.SYNC_DATA_PACK_CONTENTS.register(LrNetworkHandler::syncToPlayer);
        LOGGER.info("LRTactical (unofficial 26.2 port) initialized");
    }
}
