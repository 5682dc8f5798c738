/*
 * Starts the mod in a test game built from gun packs written into a temporary game folder, then
 * checks two network paths. In the first, a client request aimed at an ammo storage is handled on
 * the server, and the server's answer shows on the client's action bar. In the second, the
 * server's gun pack data fills the client's shared cache on join. That data survives leaving the
 * integrated server but is cleared when a remote connection is dropped. Each test points the
 * loader at the folder before the game starts.
 */
package com.tacz.guns.network;

import static host.StartedGame.write;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tacz.guns.network.message.ClientMessageAmmoStorageInteract;
import com.tacz.guns.resource.network.CommonNetworkCache;

import host.StartedGame;

import java.io.IOException;
import java.nio.file.Path;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.impl.networking.Loopback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NetworkHandlerTest {
    @TempDir
    Path gameDir;

    @AfterEach
    void resetGameDir() {
        // Clears the folder setting so no later test reads a temporary folder that JUnit removes
        // after this test.
        FabricLoader.getInstance().setGameDir(null);
    }

    @Test
    void clientMessageSentOnTheClientIsHandledByTheServerForItsPlayer() throws IOException {
        // This must be set before StartedGame is created so that the packs written under tacz/ are
        // the ones it loads.
        FabricLoader.getInstance().setGameDir(gameDir);
        write(gameDir.resolve("tacz/net_pack/gunpack.meta.json"), "{\"namespace\": \"nettest\"}");
        write(gameDir.resolve("tacz/net_pack/data/nettest/index/guns/rifle.json"), "{\"name\": \"Rifle\", \"data\": \"nettest:rifle\", \"type\": \"rifle\"}");
        write(gameDir.resolve("tacz/net_pack/data/nettest/data/guns/rifle.json"), "{\"ammo\": \"nettest:round\"}");
        write(gameDir.resolve("tacz/net_pack/data/nettest/index/ammo/round.json"), "{\"name\": \"Round\", \"stack_size\": 30}");
        StartedGame game = new StartedGame();
        // The storage is used at 0 64 0, the same position the message below names. The gun's
        // custom data ties it to the pack's rifle, whose ammo is nettest:round.
        game.run("give tacz:ammo_storage", "use 0 64 0", "give tacz:modern_kinetic_gun[custom_data={GunId:\"nettest:rifle\"}]");

        // The request to take the held gun's ammo from the (empty) storage travels to the server,
        // whose answer reaches the player's action bar.
        ClientPlayNetworking.send(new ClientMessageAmmoStorageInteract(new BlockPos(0, 64, 0)));
        // The lines the game showed are joined so the action-bar entry can be searched for and
        // printed in full if the check fails.
        String shown = String.join("\n", game.run("tick 2"));
        assertTrue(shown.contains("[action bar] message.tacz.ammo_storage.no_gun_stock"), shown);
    }

    @Test
    void aJoiningPlayerGetsTheServersGunPackDataWhichOnlyARemoteServersDisconnectDrops() throws IOException {
        FabricLoader.getInstance().setGameDir(gameDir);
        write(gameDir.resolve("tacz/net_pack/gunpack.meta.json"), "{\"namespace\": \"nettest\"}");
        write(gameDir.resolve("tacz/net_pack/data/nettest/index/ammo/shell.json"), "{\"name\": \"Shell\", \"stack_size\": 8}");
        // The cache is a static singleton, so it is emptied first; otherwise the entry checked
        // below could be left over from an earlier test.
        CommonNetworkCache.INSTANCE.clear();
        StartedGame game = new StartedGame();
        game.run("tick");
        // The parts came over the connection and were put together on the client.
        assertTrue(CommonNetworkCache.INSTANCE.getAssets().getAllAmmoIndex().containsKey(Identifier.parse("nettest:shell")));
        // Leaving the integrated server keeps them; leaving a remote one drops them.
        Loopback.disconnect(Component.literal("switch"));
        game.run("tick");
        assertTrue(CommonNetworkCache.INSTANCE.getAssets().getAllAmmoIndex().containsKey(Identifier.parse("nettest:shell")));
        // A second connection, opened with its last argument false, is the one whose disconnect
        // empties the cache below.
        Loopback.connect(game.host.server(), game.host.player(), Minecraft.getInstance().player, false);
        Loopback.disconnect(Component.literal("left"));
        game.run("tick");
        // The whole ammo index is empty, not just the shell entry.
        assertTrue(CommonNetworkCache.INSTANCE.getAssets().getAllAmmoIndex().isEmpty());
    }
}
