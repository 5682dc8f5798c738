// Stand-in for Minecraft's client: the local player, the client level and a task queue run on
// each client tick. No window or renderer is created.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;

import net.fabricmc.fabric.impl.networking.Loopback;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final Thread gameThread = Thread.currentThread();
    public LocalPlayer player;
    public ClientLevel level;
    // The renderer side, plain: frames are extracted and recorded, nothing is drawn.
    // Made with the mods' mixins that the stand-in applies (their accessor reads its HUD projection).
    public final net.minecraft.client.renderer.GameRenderer gameRenderer = net.fabricmc.loader.impl.InterfaceMixins.create(
            net.minecraft.client.renderer.GameRenderer.class, new Class<?>[0]);
    public final net.minecraft.client.renderer.LevelRenderer levelRenderer = new net.minecraft.client.renderer.LevelRenderer();
    public final net.minecraft.client.particle.ParticleEngine particleEngine = new net.minecraft.client.particle.ParticleEngine();
    public final Options options = new Options();
    private final net.minecraft.client.renderer.item.ItemModelResolver itemModelResolver = new net.minecraft.client.renderer.item.ItemModelResolver();
    public final net.minecraft.client.gui.Gui gui = new net.minecraft.client.gui.Gui();
    public final net.minecraft.client.gui.Font font = new net.minecraft.client.gui.Font();
    private final net.minecraft.client.sounds.SoundManager soundManager = new net.minecraft.client.sounds.SoundManager();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final net.minecraft.client.multiplayer.MultiPlayerGameMode gameMode = new net.minecraft.client.multiplayer.MultiPlayerGameMode();
    public final net.minecraft.client.gui.components.debug.DebugScreenEntryList debugEntries = new net.minecraft.client.gui.components.debug.DebugScreenEntryList();
    /** What the crosshair points at, or null. */
    public net.minecraft.world.phys.HitResult hitResult;
    private final net.minecraft.client.renderer.PlayerSkinRenderCache playerSkinRenderCache = new net.minecraft.client.renderer.PlayerSkinRenderCache();
    private final User user = new User("Player", java.util.UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(java.nio.charset.StandardCharsets.UTF_8)));
    private final net.minecraft.server.packs.resources.ResourceManager resourceManager = new net.minecraft.server.packs.resources.MultiPackResourceManager(
            net.minecraft.server.packs.PackType.CLIENT_RESOURCES, java.util.List.of(new net.fabricmc.fabric.impl.resource.ModResourcePack()));
    /** The screen shown over the game, or null. */
    public net.minecraft.client.gui.screens.Screen screen;
    private final com.mojang.blaze3d.platform.Window window = new com.mojang.blaze3d.platform.Window(854, 480);
    private final com.mojang.blaze3d.pipeline.RenderTarget mainRenderTarget = new com.mojang.blaze3d.pipeline.RenderTarget(
            "main", 854, 480, com.mojang.renderpearl.api.GpuFormat.RGBA8_UNORM, com.mojang.renderpearl.api.GpuFormat.DEPTH32_FLOAT);
    private final net.minecraft.client.resources.model.ModelManager modelManager = new net.minecraft.client.resources.model.ModelManager();
    private net.minecraft.world.entity.Entity cameraEntity;
    private boolean paused;

    public net.minecraft.client.sounds.SoundManager getSoundManager() {
        return soundManager;
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** The last kind of input used (the host's input is the mouse and keyboard). */
    public InputType getLastInputType() {
        return InputType.MOUSE;
    }

    /** The client's resource packs (none loaded here). */
    public net.minecraft.server.packs.resources.ResourceManager getResourceManager() {
        return resourceManager;
    }

    /** The skins players are drawn with. */
    public net.minecraft.client.renderer.PlayerSkinRenderCache playerSkinRenderCache() {
        return playerSkinRenderCache;
    }

    /** The signed-in account. */
    public User getUser() {
        return user;
    }

    public com.mojang.blaze3d.platform.Window getWindow() {
        return window;
    }

    public com.mojang.blaze3d.pipeline.RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public net.minecraft.client.renderer.item.ItemModelResolver getItemModelResolver() {
        return itemModelResolver;
    }

    public net.minecraft.client.resources.model.ModelManager getModelManager() {
        return modelManager;
    }

    /** The entity the camera follows: the player unless set otherwise. */
    public net.minecraft.world.entity.Entity getCameraEntity() {
        return cameraEntity != null ? cameraEntity : player;
    }

    public DeltaTracker getDeltaTracker() {
        return runsNormally -> 1.0F;
    }

    /** Closes the open screen and opens the given one (null: back to the game) at the GUI-scaled window size. */
    public void setScreen(net.minecraft.client.gui.screens.Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        this.screen = screen;
        // A single-player game pauses while a pause screen is open.
        this.paused = screen != null && screen.isPauseScreen();
        if (screen != null) {
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public boolean isWindowActive() {
        return true;
    }

    /** A loading overlay over the screen: none here. */
    public net.minecraft.client.gui.screens.Overlay getOverlay() {
        return null;
    }

    public boolean isPaused() {
        return paused;
    }

    public ClientPacketListener getConnection() {
        return Loopback.listener();
    }

    /** Whether the client plays on its integrated server (the in-memory connection). */
    public boolean isLocalServer() {
        ClientPacketListener connection = getConnection();
        return connection == null || connection.getConnection().isMemoryConnection();
    }

    public void execute(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    public boolean isSameThread() {
        return Thread.currentThread() == gameThread;
    }

    /** Runs the tasks queued for the client (received packets among them). */
    public void runTasks() {
        while (true) {
            Runnable task;
            synchronized (tasks) {
                task = tasks.poll();
            }
            if (task == null) {
                return;
            }
            task.run();
        }
    }

    // The player's clicks and the key handling of a tick (the host plays them: attack, use, the swap key).
    private boolean startAttack() {
        return false;
    }

    private void startUseItem() {
    }

    private void handleKeybinds() {
    }
}
