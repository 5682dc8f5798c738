// The host example: what the game and Fabric Loader do to start the mods, in one process. It reads
// fabric.mod.json from the class path, calls the main then the client entrypoints, starts an
// integrated server with one level and one operator player and that player's client, fires the
// start events, then plays the player's part from console lines. Nothing of the mods' own work.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.impl.networking.Loopback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class GameHost {
    private static boolean modsLoaded;
    private final MinecraftServer server = new MinecraftServer();
    private final ServerPlayer player;
    private final Consumer<String> out;
    private boolean running = true;
    private final com.mojang.brigadier.CommandDispatcher<net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource> clientCommands =
            new com.mojang.brigadier.CommandDispatcher<>();
    private net.minecraft.client.gui.screens.Screen shownScreen;
    private java.util.List<String> shownHud = java.util.List.of();

    private GameHost(Consumer<String> out) {
        this.out = out;
        if (Loopback.isConnected()) {
            // The player of an earlier host in this process leaves its game before the next one starts.
            logOut(Component.literal("Left the game"));
        }
        // The game loads the data packs (and runs their reload listeners) before the server starts.
        server.reloadResources(java.util.List.of()).join();
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
        CommandRegistrationCallback.EVENT.invoker().register(server.getCommands().getDispatcher(), new net.minecraft.commands.CommandBuildContext() {
        }, Commands.CommandSelection.INTEGRATED);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);

        player = new ServerPlayer(server, server.overworld(), "Player");
        player.setPos(0.5, 64.0, 0.5);
        player.setDisplay(out);
        server.getPlayerList().getPlayers().add(player);
        Minecraft client = Minecraft.getInstance();
        client.setScreen(null);
        client.level = new ClientLevel();
        client.player = new LocalPlayer(client.level, player);
        // The client's copy of the player stands where the player does (the camera follows it).
        client.player.setPos(player.getX(), player.getY(), player.getZ());
        client.player.setDisplay(out);
        client.level.players().add(client.player);
        Loopback.connect(server, player, client.player);
        // Fabric API builds the client's own commands when the player joins.
        net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback.EVENT.invoker().register(clientCommands,
                new net.minecraft.commands.CommandBuildContext() {
                });
        ServerLifecycleEvents.SYNC_DATA_PACK_CONTENTS.invoker().onSyncDataPackContents(player, true);
        tick(1);
    }

    /** Loads the mods once per process (as the loader does), then starts a server, a player and its client. */
    public static synchronized GameHost start(Consumer<String> out) {
        if (!modsLoaded) {
            modsLoaded = true;
            FabricLoader.getInstance().setEnvironmentType(EnvType.CLIENT);
            FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
            FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)
                    .forEach(ClientModInitializer::onInitializeClient);
            Minecraft.getInstance().options.load();
            // The client's resources load: the client reload listeners run, and the block atlas is
            // stitched (the mods' atlas mixin calls their poster then; the host in its place).
            net.fabricmc.fabric.api.resource.v1.ResourceLoader.get(net.minecraft.server.packs.PackType.CLIENT_RESOURCES)
                    .reload(Minecraft.getInstance().getResourceManager()).join();
            post("cn.syvenia.tacz.util.forge.ClientHooks", "onTextureStitchedPost",
                    new net.minecraft.client.renderer.texture.TextureAtlas(net.minecraft.client.renderer.texture.TextureAtlas.LOCATION_BLOCKS));
            net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents.CLIENT_STARTED.invoker()
                    .onClientStarted(Minecraft.getInstance());
        }
        return new GameHost(out);
    }

    public static void main(String[] args) throws Exception {
        GameHost host = start(System.out::println);
        host.out.accept("Started. Type /<command>, give <item> [count], use [<x> <y> <z> [sneak] [at <dx> <dy> <dz>]], attack <x> <y> <z> [at <dx> <dy> <dz>], craft <item|hand|-> ..., break <x> <y> <z>, key <name>, "
                + "click <slot>, click <x> <y> [right] [shift] (in a menu screen), tick [n], quit.");
        host.console(new BufferedReader(new InputStreamReader(System.in)));
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerPlayer player() {
        return player;
    }

    /** Reads console lines on a reader thread and runs them on the game loop at 20 ticks a second. */
    public void console(BufferedReader in) throws InterruptedException {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (IOException ignored) {
                // the console closed
            }
            lines.add("\u0000");
        }, "console");
        reader.setDaemon(true);
        reader.start();
        while (running) {
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if ("\u0000".equals(line)) {
                // End of input: let work that is still running report, then stop.
                tick(100);
                return;
            }
            if (line != null) {
                execute(line);
            }
            tick(1);
        }
    }

    /** One console line. */
    public void execute(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> { }
                case "quit" -> {
                    running = false;
                    logOut(Component.literal("Quit"));
                }
                case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                case "key" -> key(words[1]);
                case "click" -> click(line.trim().substring(words[0].length()).trim());
                case "break" -> breakBlock(new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3])));
                case "give" -> give(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 1);
                case "select" -> {
                    // The hotbar number keys: the slot (0 to 8) the player holds.
                    player.getInventory().setSelectedSlot(Integer.parseInt(words[1]));
                    out.accept("Holding " + describeStack(player.getMainHandItem()));
                }
                case "inventory" -> {
                    for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
                        if (!player.getInventory().getItem(slot).isEmpty()) {
                            out.accept("Slot " + slot + ": " + describeStack(player.getInventory().getItem(slot)));
                        }
                    }
                }
                case "craft" -> craft(java.util.Arrays.copyOfRange(words, 1, words.length));
                case "summon" -> {
                    // The game's summon command for a zombie: the server's level holds it and the player's client tracks it.
                    var zombie = new net.minecraft.world.entity.monster.Zombie(server.overworld());
                    zombie.setPos(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                    server.overworld().addFreshEntity(zombie);
                    Minecraft.getInstance().level.getAllEntities().add(zombie);
                    out.accept("Summoned a zombie at " + words[1] + " " + words[2] + " " + words[3] + " with " + zombie.getHealth() + " health");
                }
                case "attack" -> attack(new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3])), at(words));
                case "use" -> {
                    if (words.length >= 4) {
                        useOn(new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3])),
                                words.length > 4 && words[4].equals("sneak"), at(words));
                    } else {
                        use();
                    }
                }
                default -> {
                    if (line.startsWith("/")) {
                        if (!clientCommand(line.trim().substring(1))) {
                            server.getCommands().performPrefixedCommand(playerSource(), line.trim());
                        }
                    } else {
                        out.accept("Unknown input: " + line);
                    }
                }
            }
        } catch (RuntimeException e) {
            out.accept("Error: " + e);
        }
    }

    /** As Fabric API does, a line whose first word is a client command runs on the client, not the server. */
    private boolean clientCommand(String command) {
        if (clientCommands.getRoot().getChild(command.split(" ", 2)[0]) == null) {
            return false;
        }
        LocalPlayer local = Minecraft.getInstance().player;
        net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource source = new net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource() {
            public void sendFeedback(Component message) { local.sendSystemMessage(message); }
            public void sendError(Component message) { local.sendSystemMessage(Component.empty().append(message).withStyle(net.minecraft.ChatFormatting.RED)); }
            public Minecraft getClient() { return Minecraft.getInstance(); }
            public LocalPlayer getPlayer() { return local; }
        };
        try {
            clientCommands.execute(command, source);
        } catch (com.mojang.brigadier.exceptions.CommandSyntaxException e) {
            source.sendError(Component.literal(e.getMessage()));
        }
        return true;
    }

    public CommandSourceStack playerSource() {
        return new CommandSourceStack(server, server.overworld(), player, player.position(), 4, player::sendSystemMessage);
    }

    /** Server tick, then the client's queued tasks. */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            server.tickServer();
            clientTick();
        }
    }

    /** One client tick: the tick events around the client's tasks and its screen's tick; a new screen is printed. */
    private void clientTick() {
        Minecraft client = Minecraft.getInstance();
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(client);
        client.runTasks();
        if (client.player != null) {
            // The game's key handling: the swap key (the mods' mixin posts their swap event before the
            // swap is sent; the host in its place), then the server swaps the hands.
            while (client.options.keySwapOffhand.consumeClick()) {
                post("com.tacz.guns.api.client.event.SwapItemWithOffHand", "post");
                ItemStack offhand = player.getOffhandItem();
                player.setItemInHand(InteractionHand.OFF_HAND, player.getMainHandItem());
                player.setItemInHand(InteractionHand.MAIN_HAND, offhand);
            }
            // The client level's tick: its game time moves on, as the server's does.
            client.level.tick(() -> true);
            // The local player's tick (the mods' player mixin posts its start; the host in its place).
            post("cn.syvenia.tacz.api.event.PlayerTickEvent$Pre", "post", client.player);
        }
        if (client.screen != null) {
            client.screen.tick();
        }
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        // Then a frame: the client's particles move and the level is extracted and submitted (nothing is drawn).
        client.particleEngine.tick();
        // The frame starts (the mods' game renderer mixin posts their render tick; the host in its place).
        post("cn.syvenia.simplebedrockmodel.api.event.RenderTickEvent", "post", client);
        client.gameRenderer.render(client);
        renderEvents(client);
        // The HUD layers of the mods draw over it; new text on them is printed.
        var hud = new net.minecraft.client.gui.GuiGraphicsExtractor();
        net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry.render(hud, client.getDeltaTracker());
        if (!hud.texts.equals(shownHud)) {
            shownHud = hud.texts;
            if (!shownHud.isEmpty()) {
                out.accept("HUD shows: " + shownHud);
            }
        }
        if (client.screen != shownScreen) {
            shownScreen = client.screen;
            out.accept(shownScreen == null ? "Screen closed" : "Screen: " + shownScreen.getTitle().getString()
                    + " " + shownScreen.children().stream().map(w -> w.getMessage().getString()).toList());
            if (shownScreen instanceof net.minecraft.client.gui.screens.inventory.AbstractContainerScreen<?> container) {
                showScreen(container, -1, -1);
            }
        }
    }

    /** Presses the registered key mapping of that name, runs a client tick, and releases it. */
    private void key(String name) {
        Minecraft client = Minecraft.getInstance();
        net.minecraft.client.KeyMapping mapping = java.util.Arrays.stream(client.options.keyMappings)
                .filter(m -> m.getName().equals(name)).findFirst().orElse(null);
        if (mapping == null || mapping.isUnbound()) {
            out.accept(mapping == null ? "Unknown key mapping: " + name : "Key mapping not bound: " + name);
            return;
        }
        input(mapping.key(), org.lwjgl.glfw.GLFW.GLFW_PRESS);
        clientTick();
        input(mapping.key(), org.lwjgl.glfw.GLFW.GLFW_RELEASE);
    }

    /**
     * A key or button event of the window. In the game the mods' input mixins post it to their input
     * event (InputEvent) too; the host applies no mixins, so it calls their posters in their place.
     */
    private static void input(com.mojang.blaze3d.platform.InputConstants.Key key, int action) {
        Minecraft client = Minecraft.getInstance();
        String event = "cn.syvenia.tacz.api.event.InputEvent$";
        if (key.getType() == com.mojang.blaze3d.platform.InputConstants.Type.MOUSE) {
            if (!Boolean.TRUE.equals(post(event + "MouseButton", "postPre", key.getValue(), action, 0))) {
                client.mouseHandler.onButton(0L, new net.minecraft.client.input.MouseButtonInfo(key.getValue(), 0), action);
                post(event + "MouseButton", "postPost", key.getValue(), action, 0);
            }
        } else {
            client.keyboardHandler.keyPress(0L, action, new net.minecraft.client.input.KeyEvent(key.getValue(), 0, 0));
            post(event + "Key", "post", key.getValue(), 0, action, 0);
        }
    }

    /** The player leaves the game: the connection closes (Fabric API's disconnect event fires). */
    private static void logOut(Component reason) {
        Minecraft client = Minecraft.getInstance();
        Loopback.disconnect(reason);
        // Out of the game, the client has no player or level until the next join.
        client.player = null;
        client.level = null;
    }

    /**
     * What the mods' render mixins post after a frame's level, called in their place: the player's
     * field-of-view modifier, and each living entity submitted.
     */
    private static void renderEvents(Minecraft client) {
        if (client.player == null) {
            return;
        }
        post("cn.syvenia.tacz.util.forge.ClientHooks", "getFieldOfViewModifier", client.player, client.player.getFieldOfViewModifier(true, 1.0F));
        for (var state : client.gameRenderer.gameRenderState().levelRenderState.entityRenderStates) {
            if (state instanceof net.minecraft.client.renderer.entity.state.LivingEntityRenderState) {
                post("cn.syvenia.tacz.api.event.RenderLivingEvent$Post", "post", state, null,
                        new com.mojang.blaze3d.vertex.PoseStack(), client.levelRenderer.submitNodeStorage());
            }
        }
    }

    /**
     * The camera angles of a frame after the mods' camera listeners (the mods' camera mixin posts
     * them once the camera is set up; here the game renderer asks the host): yaw and pitch.
     */
    public static float[] cameraAngles(net.minecraft.client.Camera camera, float yaw, float pitch) {
        Object event = post("cn.syvenia.simplebedrockmodel.api.event.ViewportEvent$ComputeCameraAngles", "post", camera, 1.0, yaw, pitch, 0.0F);
        return event == null ? new float[]{yaw, pitch} : new float[]{(float) call(event, "getYaw"), (float) call(event, "getPitch")};
    }

    /** The field of view of a frame after the mods' listeners (their game renderer mixin posts it), as cameraAngles. */
    public static float fov(net.minecraft.client.Camera camera, float fov) {
        Object result = post("cn.syvenia.simplebedrockmodel.api.event.ViewportEvent$ComputeFov", "post", camera, 1.0, (double) fov, true);
        return result == null ? fov : (float) (double) result;
    }

    /** Whether the hand's view bobbing runs (the mods' game renderer mixin asks their event, which may skip it). */
    public static boolean bobsView() {
        return !Boolean.TRUE.equals(post("com.tacz.guns.api.client.event.RenderItemInHandBobEvent", "postView"));
    }

    /** The hands' pose stack before they are submitted, to the mods' listeners (their game renderer mixin posts it). */
    public static void beforeHands(com.mojang.blaze3d.vertex.PoseStack poseStack) {
        post("com.tacz.guns.api.client.event.BeforeRenderHandEvent", "post", poseStack);
    }

    /** Whether a ray's clip passes through that block (the mods' clip mixin asks their bullet trace filter). */
    public static boolean clipPassesThrough(BlockState state) {
        return Boolean.TRUE.equals(post("com.tacz.guns.compat.sable.BulletRayTraceContext", "ignores", state));
    }

    /** A projection matrix the level's projection cache built, which the mods' projection mixin mirrors. */
    public static void projectionBuilt(Object cache, org.joml.Matrix4f matrix) {
        post("com.tacz.guns.client.render.scope.ScopeProjection", "mirrored", cache, matrix);
    }

    /** The buffer slice the projection cache hands out, which the mods' projection mixin pairs with its last matrix. */
    public static void projectionHandedOut(Object cache, com.mojang.blaze3d.buffers.GpuBufferSlice slice) {
        Object matrix = post("com.tacz.guns.client.render.scope.ScopeProjection", "lastOf", cache);
        if (matrix != null) {
            post("com.tacz.guns.client.render.scope.ScopeProjection", "uploaded", slice, matrix);
        }
    }

    /** An entity's render state once extracted, to the mods' entity mixin: their heat capture and muzzle effects read it. */
    public static void entityExtracted(net.minecraft.world.entity.Entity entity, net.minecraft.client.renderer.entity.state.EntityRenderState state) {
        post("com.tacz.guns.client.render.scope.ScopeThermalCapture", "extracted", entity, state);
        post("com.tacz.guns.client.particle.NativeMuzzleEffects", "extracted", entity, state);
    }

    /** An entity's submit, which the mods' entity mixin wraps: their muzzle effects and heat capture know whose it is. */
    public static void entitySubmit(net.minecraft.client.renderer.entity.state.EntityRenderState state, Runnable submit) {
        Object muzzleOwner = post("com.tacz.guns.client.particle.NativeMuzzleEffects", "beginEntity", state);
        Object previous = post("com.tacz.guns.client.render.scope.ScopeThermalCapture", "beginEntity", state);
        try {
            submit.run();
        } finally {
            if (previous != null) {
                post("com.tacz.guns.client.render.scope.ScopeThermalCapture", "endEntity", previous);
            }
            if (muzzleOwner != null) {
                post("com.tacz.guns.client.particle.NativeMuzzleEffects", "endEntity", muzzleOwner);
            }
        }
    }

    /** The data reload listeners that the mods' mixin on the server resources adds to the game's. */
    @SuppressWarnings("unchecked")
    public static java.util.List<net.minecraft.server.packs.resources.PreparableReloadListener> modReloadListeners(
            net.minecraft.server.ReloadableServerResources resources) {
        Object listeners = post("cn.syvenia.tacz.util.forge.EventHooks", "onResourceReload", resources, resources.fullRegistries().get());
        return listeners == null ? java.util.List.of() : (java.util.List<net.minecraft.server.packs.resources.PreparableReloadListener>) listeners;
    }

    private static Object call(Object target, String method) {
        try {
            return target.getClass().getMethod(method).invoke(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Calls one of the mods' posters, the static method their mixin calls in the game (the host
     * applies no mixins), and answers what it returns; null when the mods lack it.
     */
    private static Object post(String type, String method, Object... args) {
        try {
            for (var poster : Class.forName(type).getMethods()) {
                if (poster.getName().equals(method) && poster.getParameterCount() == args.length
                        && java.lang.reflect.Modifier.isStatic(poster.getModifiers())) {
                    return poster.invoke(null, args);
                }
            }
            throw new IllegalStateException("No poster " + type + "." + method + " of " + args.length + " arguments");
        } catch (ClassNotFoundException e) {
            return null;
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException runtime ? runtime : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A click of the attack (0) or use (1) button, posted as the mods' click mixin does; true when a listener blocks it. */
    private static boolean clickBlocked(int button) {
        Minecraft client = Minecraft.getInstance();
        Object click = post("cn.syvenia.tacz.api.event.InputEvent$InteractionKeyMappingTriggered", "post", button,
                button == 0 ? client.options.keyAttack : client.options.keyUse, InteractionHand.MAIN_HAND);
        return click != null && (boolean) call(click, "isCanceled");
    }

    /** Clicks the open screen's widget of that index or label. */
    private void click(String target) {
        net.minecraft.client.gui.screens.Screen screen = Minecraft.getInstance().screen;
        if (screen == null) {
            out.accept("No screen open");
            return;
        }
        java.util.regex.Matcher at = java.util.regex.Pattern.compile("(\\d+) (\\d+)((?: right| shift)*)").matcher(target);
        if (screen instanceof net.minecraft.client.gui.screens.inventory.AbstractContainerScreen<?> container && at.matches()) {
            clickAt(container, Integer.parseInt(at.group(1)), Integer.parseInt(at.group(2)), at.group(3));
            return;
        }
        java.util.List<net.minecraft.client.gui.components.AbstractWidget> widgets = screen.children();
        net.minecraft.client.gui.components.AbstractWidget widget = target.matches("\\d+")
                ? (Integer.parseInt(target) < widgets.size() ? widgets.get(Integer.parseInt(target)) : null)
                : widgets.stream().filter(w -> w.getMessage().getString().equals(target)).findFirst().orElse(null);
        if (widget == null) {
            out.accept("No widget " + target);
            return;
        }
        boolean clicked = screen.mouseClicked(new net.minecraft.client.input.MouseButtonEvent(widget.getX() + widget.getWidth() / 2.0,
                widget.getY() + widget.getHeight() / 2.0, new net.minecraft.client.input.MouseButtonInfo(0, 0)), false);
        out.accept((clicked ? "Clicked " : "Inactive: ") + widget.getMessage().getString());
    }

    /**
     * A mouse click at a point of a menu screen's image (x, y from its top left corner), the right
     * button and shift as asked; after a tick (the server's answer) the screen is shown again.
     */
    private void clickAt(net.minecraft.client.gui.screens.inventory.AbstractContainerScreen<?> screen, int x, int y, String modifiers) {
        double mouseX = screen.leftPos() + x;
        double mouseY = screen.topPos() + y;
        var button = new net.minecraft.client.input.MouseButtonInfo(modifiers.contains("right") ? 1 : 0, 0);
        boolean shift = modifiers.contains("shift");
        com.mojang.blaze3d.platform.InputConstants.setKeyHeld(com.mojang.blaze3d.platform.InputConstants.KEY_LSHIFT, shift);
        boolean clicked;
        try {
            clicked = screen.mouseClicked(new net.minecraft.client.input.MouseButtonEvent(mouseX, mouseY, button), false);
            screen.mouseReleased(new net.minecraft.client.input.MouseButtonEvent(mouseX, mouseY, button));
        } finally {
            com.mojang.blaze3d.platform.InputConstants.setKeyHeld(com.mojang.blaze3d.platform.InputConstants.KEY_LSHIFT, false);
        }
        tick(1);
        out.accept((clicked ? "Clicked " : "Nothing to click at ") + x + " " + y + modifiers
                + "; carrying " + describeStack(screen.getMenu().getCarried()));
        showScreen(screen, mouseX, mouseY);
    }

    /** What a menu screen draws in one frame with the mouse there: its text, and its items at image positions. */
    private void showScreen(net.minecraft.client.gui.screens.inventory.AbstractContainerScreen<?> screen, double mouseX, double mouseY) {
        var gui = new net.minecraft.client.gui.GuiGraphicsExtractor();
        screen.extractRenderStateWithTooltipAndSubtitles(gui, (int) mouseX, (int) mouseY, 0.0F);
        Minecraft.getInstance().gameRenderer.guiRenderer().render(gui.guiRenderState);
        out.accept("Screen shows: " + gui.texts);
        out.accept("Items: " + gui.items.stream().map(item -> describeStack(item.stack())
                + " at " + (int) (item.x() - screen.leftPos()) + " " + (int) (item.y() - screen.topPos())).toList());
    }

    /** A stack as the player tells it apart: count and item, and its custom name and data if it has them. */
    private static String describeStack(ItemStack stack) {
        var name = stack.get(net.minecraft.core.component.DataComponents.CUSTOM_NAME);
        var data = stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA);
        return stack.isEmpty() ? "nothing"
                : stack + (name == null ? "" : " \"" + name.getString() + "\"") + (data == null ? "" : " " + data.copyTag());
    }

    /**
     * Puts the item into the selected hotbar slot, written as in the game's give command:
     * {@code id} or {@code id[component=value,...]}, each value in the component's data form (JSON or
     * SNBT-like text, e.g. {@code tacz:ammo[custom_data={AmmoId:"pack:round"}]}).
     */
    private void give(String spec, int count) {
        int bracket = spec.indexOf('[');
        Identifier id = Identifier.parse(bracket < 0 ? spec : spec.substring(0, bracket));
        Item item = BuiltInRegistries.ITEM.getValue(id);
        if (item == null) {
            out.accept("Unknown item: " + id);
            return;
        }
        ItemStack stack = new ItemStack(item, count);
        if (bracket >= 0 && spec.endsWith("]")) {
            for (String component : splitTopLevel(spec.substring(bracket + 1, spec.length() - 1))) {
                int eq = component.indexOf('=');
                var type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse(component.substring(0, eq).trim()));
                if (type == null || !setComponent(stack, type, component.substring(eq + 1).trim())) {
                    out.accept("Bad component: " + component);
                    return;
                }
            }
        }
        player.getInventory().setItem(player.getInventory().getSelectedSlot(), stack);
        out.accept("Holding " + describeStack(stack));
    }

    private static <T> boolean setComponent(ItemStack stack, net.minecraft.core.component.DataComponentType<T> type, String text) {
        com.google.gson.stream.JsonReader reader = new com.google.gson.stream.JsonReader(new java.io.StringReader(text));
        reader.setStrictness(com.google.gson.Strictness.LENIENT);
        var value = type.codec().parse(com.mojang.serialization.JsonOps.INSTANCE, com.google.gson.JsonParser.parseReader(reader)).result();
        value.ifPresent(v -> stack.set(type, v));
        return value.isPresent();
    }

    /** The parts of a list split at the commas outside brackets, braces and quotes. */
    private static java.util.List<String> splitTopLevel(String text) {
        java.util.List<String> parts = new java.util.ArrayList<>();
        int depth = 0, start = 0;
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (!quoted && (c == '{' || c == '[')) {
                depth++;
            } else if (!quoted && (c == '}' || c == ']')) {
                depth--;
            } else if (!quoted && depth == 0 && c == ',') {
                parts.add(text.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(text.substring(start));
        return parts;
    }

    /** The player breaks the block (drops fall unless in creative) and picks up the drops beside them. */
    private void breakBlock(BlockPos pos) {
        net.minecraft.server.level.ServerLevel level = server.overworld();
        BlockState state = level.getBlockState(pos);
        if (!level.destroyBlock(pos, !player.isCreative(), player)) {
            out.accept("Nothing to break at " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
            return;
        }
        java.util.List<String> picked = new java.util.ArrayList<>();
        for (var drop : level.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, player.getBoundingBox().inflate(3.0))) {
            picked.add(describeStack(drop.getItem()));
            player.getInventory().placeItemBackInInventory(drop.getItem());
            drop.discard();
        }
        out.accept("Broke " + state + " at " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + "; picked up " + picked);
    }

    /** What the game does when the player right-clicks the top face of a block. */
    /** The point after "at" (dx dy dz inside the block), or null. */
    private static Vec3 at(String[] words) {
        int i = java.util.Arrays.asList(words).indexOf("at");
        return i < 0 ? null : new Vec3(Double.parseDouble(words[i + 1]), Double.parseDouble(words[i + 2]), Double.parseDouble(words[i + 3]));
    }

    /**
     * What the player aims at: with a point, the player turns to look at it and the ray from its eyes
     * gives the hit (the client's crosshair target too); without one, the top face's centre.
     */
    private BlockHitResult aim(BlockPos pos, Vec3 at) {
        if (at == null) {
            BlockHitResult top = new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5), Direction.UP, pos, false);
            Minecraft.getInstance().hitResult = top;
            return top;
        }
        Vec3 eye = player.getEyePosition();
        Vec3 look = new Vec3(pos.getX() + at.x, pos.getY() + at.y, pos.getZ() + at.z).subtract(eye);
        player.setYRot((float) Math.toDegrees(Math.atan2(-look.x, look.z)));
        player.setXRot((float) Math.toDegrees(-Math.atan2(look.y, look.horizontalDistance())));
        BlockHitResult hit = server.overworld().clip(new net.minecraft.world.level.ClipContext(eye, eye.add(look.scale(1.0 + 1.0 / look.length())),
                net.minecraft.world.level.ClipContext.Block.OUTLINE, net.minecraft.world.level.ClipContext.Fluid.NONE, net.minecraft.world.phys.shapes.CollisionContext.empty()));
        Minecraft.getInstance().hitResult = hit;
        if (hit.getType() == net.minecraft.world.phys.HitResult.Type.MISS) {
            out.accept("Aimed past every block");
        }
        return hit;
    }

    /** The block's state and, for a block entity, its saved data. */
    private String describe(BlockPos pos) {
        var blockEntity = server.overworld().getBlockEntity(pos);
        return server.overworld().getBlockState(pos) + (blockEntity == null ? "" : " " + blockEntity.saveWithoutMetadata());
    }

    /**
     * The player lays items in a crafting table's grid, row by row (an item id, "hand" for one of the
     * held stack, "-" for an empty cell) and takes the result: the recipes are the recipe files of the
     * data the server loaded whose load conditions hold (Fabric API leaves out the others), each read with the
     * serializer its type names, as the game's recipe manager does.
     */
    private void craft(String[] cells) {
        java.util.List<ItemStack> grid = new java.util.ArrayList<>();
        for (int i = 0; i < 9; i++) {
            String cell = i < cells.length ? cells[i] : "-";
            grid.add(cell.equals("-") ? ItemStack.EMPTY : cell.equals("hand") ? player.getMainHandItem().copyWithCount(1)
                    : new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(cell))));
        }
        var input = net.minecraft.world.item.crafting.CraftingInput.of(3, 3, grid);
        var recipes = server.getResourceManager().listResources("recipe", id -> id.getPath().endsWith(".json"));
        for (var resource : recipes.values()) {
            try (var reader = resource.openAsReader()) {
                var json = com.google.gson.JsonParser.parseReader(reader).getAsJsonObject();
                if (!net.fabricmc.fabric.api.resource.conditions.v1.ResourceCondition.loads(json)) {
                    continue;
                }
                var serializer = BuiltInRegistries.RECIPE_SERIALIZER.getValue(Identifier.parse(json.get("type").getAsString()));
                if (serializer != null && serializer.codec().codec().parse(com.mojang.serialization.JsonOps.INSTANCE, json).result().orElse(null)
                        instanceof net.minecraft.world.item.crafting.CraftingRecipe recipe && recipe.matches(input, server.overworld())) {
                    ItemStack result = recipe.assemble(input);
                    player.getMainHandItem().shrink((int) java.util.Arrays.stream(cells).filter("hand"::equals).count());
                    if (player.getMainHandItem().isEmpty()) {
                        player.getInventory().setItem(player.getInventory().getSelectedSlot(), result.copy());
                    } else {
                        player.getInventory().placeItemBackInInventory(result.copy());
                    }
                    out.accept("Crafted " + result + " " + result.getComponents().entrySet().stream()
                            .map(e -> BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey()) + "=" + e.getValue()).toList()
                            + "; holding " + player.getMainHandItem());
                    return;
                }
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
        out.accept("No recipe for that grid");
    }

    /** A left click on the aimed block (before any breaking); item entities that it drops are picked up. */
    private void attack(BlockPos pos, Vec3 at) {
        BlockHitResult hit = aim(pos, at);
        // The attack key's click: the mods' click mixin posts it, and a listener may block it.
        if (clickBlocked(0)) {
            out.accept("Attack click blocked");
            return;
        }
        int before = server.overworld().getAllEntities().size();
        if (!server.overworld().getBlockState(hit.getBlockPos()).isAir()) {
            BlockBehaviour.Calls.attack(server.overworld().getBlockState(hit.getBlockPos()), server.overworld(), hit.getBlockPos(), player);
        }
        java.util.List<String> picked = new java.util.ArrayList<>();
        for (var entity : java.util.List.copyOf(server.overworld().getAllEntities().subList(before, server.overworld().getAllEntities().size()))) {
            if (entity instanceof net.minecraft.world.entity.item.ItemEntity drop) {
                picked.add(drop.getItem().toString());
                player.getInventory().placeItemBackInInventory(drop.getItem());
                drop.discard();
            }
        }
        out.accept("Attacked " + hit.getBlockPos().getX() + " " + hit.getBlockPos().getY() + " " + hit.getBlockPos().getZ()
                + "; block is now " + describe(hit.getBlockPos()) + "; picked up " + picked);
    }

    private void useOn(BlockPos pos, boolean sneak, Vec3 at) {
        player.setShiftKeyDown(sneak);
        try {
            ItemStack stack = player.getMainHandItem();
            BlockHitResult hit = aim(pos, at);
            pos = hit.getBlockPos();
            // The use key's click: the mods' click mixin posts it, and a listener may block it.
            if (clickBlocked(1)) {
                out.accept("Use click blocked");
                return;
            }
            BlockState state = server.overworld().getBlockState(pos);
            // Fabric's use-block callback runs first; a result other than PASS stands.
            InteractionResult result = net.fabricmc.fabric.api.event.player.UseBlockCallback.EVENT.invoker()
                    .interact(player, server.overworld(), InteractionHand.MAIN_HAND, hit);
            boolean handled = result != InteractionResult.PASS;
            if (!handled && !(sneak && !stack.isEmpty()) && !state.isAir()) {
                result = BlockBehaviour.Calls.useItemOn(stack, state,
                        server.overworld(), pos, player, InteractionHand.MAIN_HAND, hit);
                if (result instanceof InteractionResult.TryEmptyHandInteraction) {
                    result = BlockBehaviour.Calls.useWithoutItem(state, server.overworld(), pos, player, hit);
                }
            }
            if (!handled && !result.consumesAction() && !stack.isEmpty()) {
                result = stack.getItem().useOn(new UseOnContext(server.overworld(), player, InteractionHand.MAIN_HAND, stack, hit));
            }
            out.accept("Used on " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + ": " + result
                    + "; block is now " + describe(pos) + "; holding " + player.getMainHandItem());
        } finally {
            player.setShiftKeyDown(false);
        }
    }

    private void use() {
        Minecraft.getInstance().hitResult = null;
        if (clickBlocked(1)) {
            out.accept("Use click blocked");
            return;
        }
        ItemStack stack = player.getMainHandItem();
        InteractionResult result = stack.isEmpty() ? InteractionResult.PASS
                : stack.getItem().use(server.overworld(), player, InteractionHand.MAIN_HAND);
        out.accept("Used " + stack + ": " + result);
    }
}
