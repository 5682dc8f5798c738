/*
 * Drives the started game's client through play sessions to check client-side hooks: connection
 * events, recoil on the camera, the hit and kill markers on the HUD, blocking attack clicks with a
 * gun, and hiding the hotbar behind the refit screen. A pack with one rifle is written into the
 * game folder once before all tests, and the game folder is reset afterwards.
 */
package cn.syvenia.tacz.client;

import static host.StartedGame.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.syvenia.simplebedrockmodel.api.event.ViewportEvent;
import cn.syvenia.tacz.api.LogicalSide;
import cn.syvenia.tacz.api.event.PlayerEvent;

import com.tacz.guns.api.event.common.GunFirePostEvent;
import com.tacz.guns.api.item.builder.GunItemBuilder;
import com.tacz.guns.client.animation.screen.RefitTransform;
import com.tacz.guns.client.gameplay.LocalPlayerDataHolder;
import com.tacz.guns.client.gui.GunRefitScreen;
import com.tacz.guns.resource.GunPackLoader;
import com.tacz.guns.util.time.GunTime;

import host.StartedGame;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client start (the client entrypoint) in the started game, with a gun pack whose rifle kicks. */
class TaCZFabricClientTest {
    private static final Identifier RIFLE = Identifier.parse("clientstart:rifle");
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void writePack() throws IOException {
        // The game folder is set first, before the pack folder is looked up from the loader.
        FabricLoader.getInstance().setGameDir(gameDir);
        Path pack = GunPackLoader.INSTANCE.getFolder().resolve("clientstart_pack");
        write(pack.resolve("gunpack.meta.json"), "{\"namespace\": \"clientstart\"}");
        write(pack.resolve("data/clientstart/index/guns/rifle.json"),
                "{\"name\": \"Rifle\", \"display\": \"clientstart:rifle\", \"data\": \"clientstart:rifle\", \"type\": \"rifle\"}");
        // An rpm of 60000 is one shot per millisecond, so fire rate never holds back the second
        // shot; recoil_push gives the camera kick the recoil test looks for.
        write(pack.resolve("data/clientstart/data/guns/rifle.json"), "{\"ammo\": \"clientstart:round\", \"rpm\": 60000, \"bullet\": {\"damage\": 10}, \"recoil_push\": {\"ground_strength\": 2, \"air_strength\": 2}}");
    }

    @AfterAll
    static void resetGameDir() {
        FabricLoader.getInstance().setGameDir(null);
    }

    @Test
    void itsListenersTakeTicksAndALogoutAndAJoinThroughThePostersOfFabricsConnectionEvents() {
        StartedGame first = new StartedGame();
        List<String> shown = first.run("tick 3");
        // Any console line starting with Error fails the test, which prints all the lines.
        assertTrue(shown.stream().noneMatch(line -> line.startsWith("Error")), shown.toString());
        long epoch = GunTime.epoch();
        List<Player> loggedOut = new ArrayList<>();
        PlayerEvent.LOGGED_OUT.register(event -> loggedOut.add(event.getEntity()));
        // Quitting closes the connection; the client's logging-out event starts a new gun clock epoch,
        // and the server posts the leaving player to the logged-out event.
        first.run("quit");
        assertEquals(epoch + 1, GunTime.epoch());
        assertEquals(List.of(first.host.player()), loggedOut);
        // The next player's login (PlayerEnterWorld) clears a click left from before.
        LocalPlayerDataHolder.clientClickButtonTimestamp = 7;
        new StartedGame();
        assertEquals(-1, LocalPlayerDataHolder.clientClickButtonTimestamp);
    }

    @Test
    void aShotKicksTheCameraUpUntilItSettles() throws InterruptedException {
        StartedGame game = new StartedGame();
        ItemStack rifle = GunItemBuilder.create().setId(RIFLE).build();
        game.host.player().getInventory().setItem(game.host.player().getInventory().getSelectedSlot(), rifle);
        // One tick lets the held rifle reach the client before the fire event is posted.
        game.run("tick");
        GunFirePostEvent.EVENT.invoker().post(new GunFirePostEvent(Minecraft.getInstance().player, rifle, LogicalSide.CLIENT));
        assertTrue(cameraPitch() < 0, "the camera looks up after the shot");
        // The test waits in real time rather than running ticks before checking that the camera is
        // level again.
        Thread.sleep(250);
        assertEquals(0, cameraPitch());
    }

    @Test
    void aShotThatHurtsShowsTheHitMarkerAndAKillAddsToTheKillCount() {
        StartedGame game = new StartedGame();
        // A zombie three blocks ahead of the player, who looks south.
        game.run("summon 0.5 64 3.5", "give tacz:modern_kinetic_gun[custom_data={GunId:\"clientstart:rifle\",GunCurrentAmmoCount:5}]");
        // The hit marker adds four strokes to the gun crosshair.
        int crosshair = hud().rects.size();
        game.run("key key.tacz.shoot.desc", "tick 2");
        // The crosshair count taken before the shot is the baseline, so the check holds however
        // many strokes the crosshair itself has.
        assertEquals(crosshair + 4, hud().rects.size());

        // Its rounds do 10 damage: the second one kills the zombie.
        game.run("key key.tacz.shoot.desc", "tick 2");
        // Four strokes of colour 0xFFFF3030 form the kill marker, and the kill count text reads x1
        // after the first kill.
        assertEquals(4, hudRects(0xFFFF3030), "the kill marker");
        assertEquals(List.of("x1"), hud().texts);
    }

    @Test
    void theAttackClickIsBlockedOnlyWhileAGunIsHeld() {
        StartedGame game = new StartedGame();
        // With empty hands the attack passes; after a gun is given, the same click is reported
        // blocked.
        assertFalse(game.run("attack 0 63 0").contains("Attack click blocked"));
        assertTrue(game.run("give tacz:modern_kinetic_gun", "attack 0 63 0").contains("Attack click blocked"));
    }

    @Test
    void theHotbarIsHiddenWhileTheRefitScreenIsOpenAndTheGameRunsOnToMoveTheViewIn() throws InterruptedException {
        StartedGame game = new StartedGame();
        game.run("give tacz:modern_kinetic_gun");
        assertEquals(1, hud().items.size());
        Minecraft.getInstance().setScreen(new GunRefitScreen());
        // Opening the refit screen alone hides the hotbar item, before any tick.
        assertEquals(0, hud().items.size());
        game.run("tick");
        // The pause between two ticks lets the opening animation reach its end, which
        // getOpeningProgress reports as 1.0.
        Thread.sleep(300);
        game.run("tick");
        assertEquals(1.0F, RefitTransform.getOpeningProgress());
        Minecraft.getInstance().setScreen(null);
        assertEquals(1, hud().items.size());
    }

    private static float cameraPitch() {
        // Posts a camera-angle event with zero starting angles at partial tick 1.0, so the
        // returned pitch is only what the listeners add.
        return ViewportEvent.ComputeCameraAngles.post(Minecraft.getInstance().gameRenderer.mainCamera(), 1.0, 0.0F, 0.0F, 0.0F).getPitch();
    }

    /** What the HUD layers draw now. */
    private static GuiGraphicsExtractor hud() {
        GuiGraphicsExtractor gui = new GuiGraphicsExtractor();
        // Renders every registered HUD element into a fresh GuiGraphicsExtractor, so each call
        // reflects the current state.
        HudElementRegistry.render(gui, Minecraft.getInstance().getDeltaTracker());
        return gui;
    }

    /** How many rectangles of that colour the HUD layers draw now. */
    private static long hudRects(int color) {
        // Counts only rectangles of exactly this ARGB colour.
        return hud().rects.stream().filter(rect -> rect.color() == color).count();
    }
}
