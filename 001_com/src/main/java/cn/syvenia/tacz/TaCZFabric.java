package cn.syvenia.tacz;

import cn.syvenia.tacz.util.forge.EventHooks;

import com.tacz.guns.GunMod;
import com.tacz.guns.advancement.GunRefitTrigger;
import com.tacz.guns.advancement.TargetHitTrigger;
import com.tacz.guns.api.event.server.AmmoHitBlockEvent;
import com.tacz.guns.block.AmmoStorageBlock;
import com.tacz.guns.block.TargetBlock;
import com.tacz.guns.config.ConfigPersist;
import com.tacz.guns.config.sync.SyncConfig;
import com.tacz.guns.config.util.AmmoBlockConfigRead;
import com.tacz.guns.config.util.GunPegboardItemConfigRead;
import com.tacz.guns.config.util.HeadShotAABBConfigRead;
import com.tacz.guns.init.CommandRegistry;
import com.tacz.guns.event.ammo.DestroyGlassBlock;
import com.tacz.guns.init.CommonRegistry;
import com.tacz.guns.network.NetworkHandler;
import com.tacz.guns.network.message.ServerMessageSyncGunPack;
import com.tacz.guns.resource.CommonAssetsManager;
import com.tacz.guns.resource.GunPackRepositorySource;

import fuzs.forgeconfigapiport.fabric.api.v5.ModConfigEvents;

import me.melnerex.lrtactical.EquipmentMod;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.registries.VanillaRegistries;
import net.neoforged.fml.config.ModConfig;

/**
 * Fabric common entry point: sets going the common parts that nothing else starts.
 */
public class TaCZFabric implements ModInitializer {
    /** The game's own registries, which the client reads against while no level is loaded. */
    public static final HolderLookup.Provider VANILLA_ACCESS = VanillaRegistries.createLookup();

    @Override
    public void onInitialize() {
        // The lists read from the configs are read again whenever their file loads or reloads: the
        // server config (the rack whitelist and blacklist, the head boxes) loads when a server starts, the common
        // config (the ammo block lists) as it is registered, so the listeners come first.
        ModConfigEvents.loading(GunMod.MOD_ID).register(TaCZFabric::onConfigLoad);
        ModConfigEvents.reloading(GunMod.MOD_ID).register(TaCZFabric::onConfigLoad);
        ConfigPersist.register();
        CommonRegistry.init();
        GunRefitTrigger.register();
        TargetHitTrigger.register();
        AmmoHitBlockEvent.EVENT.register(DestroyGlassBlock::onAmmoHitBlock);
        AmmoHitBlockEvent.EVENT.register(TargetBlock::onAmmoHitBlock);
        NetworkHandler.registerPayloads();
        NetworkHandler.registerC2SPackets();
        CommonAssetsManager.register();
        // The gun packs join the server's data packs when it starts.
        ServerLifecycleEvents.SERVER_STARTING.register(GunPackRepositorySource::onServerStarting);
        // Joining players, and all players after a data reload, get the gun pack data.
        ServerLifecycleEvents.SYNC_DATA_PACK_CONTENTS.register(ServerMessageSyncGunPack::syncToPlayer);
        // A joining player is posted to the mods' login event, a leaving one to their logout event.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> EventHooks.firePlayerLoggedIn(handler.getPlayer()));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> EventHooks.firePlayerLoggedOut(handler.getPlayer()));
        UseBlockCallback.EVENT.register(AmmoStorageBlock::onSneakUseAmmoBox);
        // The bundled LrTactical companion's common parts (items, entities, payloads); its client parts
        // start from the client entry point.
        EquipmentMod.init();
        CommandRegistry.onServerStaring();
    }

    private static void onConfigLoad(ModConfig config) {
        switch (config.getType()) {
            case SERVER -> {
                GunPegboardItemConfigRead.init();
                HeadShotAABBConfigRead.init(SyncConfig.HEAD_SHOT_AABB.get());
            }
            case COMMON -> AmmoBlockConfigRead.init();
            default -> {
            }
        }
    }
}
