/*
 * Routes raw keyboard and mouse-button input to the gun key handlers. registerEvents registers the
 * key mappings and hooks three input events. Key events and post mouse-button events both go
 * through dispatch, while the pre mouse-button hook can cancel a press that closes the refit
 * screen. For a press while in game, dispatch shows the display case hint, then handles unloading,
 * then runs the entries of BINDINGS in order. Matching always compares against each mapping's
 * currently bound key, so an unbound mapping never fires.
 */
package com.tacz.guns.client.input;

import cn.syvenia.tacz.api.event.InputEvent;

import com.mojang.blaze3d.platform.InputConstants;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.client.gui.GunRefitScreen;
import com.tacz.guns.client.gui.ViewTuningScreen;
import com.tacz.guns.client.gui.overlay.DisplayCaseLockHint;
import com.tacz.guns.util.InputExtraCheck;

import java.util.List;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import org.lwjgl.glfw.GLFW;

/**
 * 客户端键盘输入事件（{@link InputEvent.Key}）和鼠标按钮事件（{@link InputEvent.MouseButton}）的桥接。
 *
 * <p>将输入与各 KeyMapping 匹配，并分发到现有的按键处理器。使用统一的 (KeyMapping, handler) 列表，
 * 每个动作对应单个条目。
 */
public final class GunInputHandler {
    /** 卸弹热键，默认未绑定。 */
    public static final KeyMapping UNLOAD_KEY = new KeyMapping("key.tacz.unload.desc", InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(), TaCZKeyCategory.TACZ);

    /** 视角调校热键，默认未绑定。 */
    public static final KeyMapping VIEW_TUNING_KEY = new KeyMapping("key.tacz.view_tuning.desc", InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(), TaCZKeyCategory.TACZ);

    /**
     * Pairs a key mapping with the action run when it is pressed; releases are handled separately
     * in dispatch, and only for aim and crawl.
     */
    private record Binding(KeyMapping mapping, Runnable press) {
    }

    /**
     * 按键映射与按下处理器的列表，由键盘和鼠标分发共用。
     */
    private static final List<Binding> BINDINGS = List.of(
            new Binding(AimKey.AIM_KEY, () -> AimKey.onAimControllerPress(true)),
            new Binding(CrawlKey.CRAWL_KEY, () -> CrawlKey.onCrawlControllerPress(true)),
            new Binding(ReloadKey.RELOAD_KEY, () -> ReloadKey.onReloadControllerPress(true)),
            new Binding(InspectKey.INSPECT_KEY, () -> InspectKey.onInspectControllerPress(true)),
            new Binding(FireSelectKey.FIRE_SELECT_KEY, FireSelectKey::doFireSelectLogic),
            new Binding(MeleeKey.MELEE_KEY, MeleeKey::doMeleeLogic),
            new Binding(ZoomKey.ZOOM_KEY, ZoomKey::doZoomLogic),
            new Binding(InteractKey.INTERACT_KEY, () -> InteractKey.doInteractLogic(false)),
            new Binding(RefitKey.REFIT_KEY, RefitKey::onRefitPress),
            new Binding(ConfigKey.OPEN_CONFIG_KEY, ConfigKey::onOpenConfig),
            new Binding(VIEW_TUNING_KEY, () -> ViewTuningScreen.open(null))
    );

    private GunInputHandler() {
    }

    /**
     * Registers every mapping in BINDINGS plus the unload and shoot keys. Those two have no list
     * entry, because dispatch handles unload itself and shooting is not dispatched here.
     */
    public static void registerMappings() {
        BINDINGS.forEach(b -> KeyMappingHelper.registerKeyMapping(b.mapping));
        KeyMappingHelper.registerKeyMapping(UNLOAD_KEY);
        KeyMappingHelper.registerKeyMapping(ShootKey.SHOOT_KEY);
    }

    public static void registerEvents() {
        // The client start calls only this, so the mappings are registered here too.
        registerMappings();
        // 键盘：每个按键事件分发一次。
        InputEvent.Key.EVENT.register(e -> {
            // Builds an InputConstants.Key from the GLFW key, scan code and modifiers so it can be
            // compared with bound keys; repeat actions also reach dispatch but are dropped there.
            dispatch(InputConstants.getKey(new KeyEvent(e.getKey(), e.getScanCode(), e.getModifiers())), e.getAction());
        });

        // 鼠标：按钮事件之后分发；按下前若为改装键则关闭改装界面并取消该事件。
        InputEvent.MouseButton.Post.EVENT.register(e ->
                dispatch(InputConstants.Type.MOUSE.getOrCreate(e.getButton()), e.getAction()));

        // Runs before the button is handled; cancelling the event marks the press that closed the
        // refit screen as consumed.
        InputEvent.MouseButton.Pre.EVENT.register(e -> {
            if (e.getAction() == GLFW.GLFW_PRESS && closeRefit(InputConstants.Type.MOUSE.getOrCreate(e.getButton()))) {
                e.setCanceled(true);
            }
        });
    }

    /** 映射已绑定且其绑定键与 key 相同时返回 true。 */
    private static boolean matches(KeyMapping mapping, InputConstants.Key key) {
        // An unbound mapping never matches, even when the incoming key is itself the unknown key.
        return !mapping.isUnbound() && KeyMappingHelper.getBoundKeyOf(mapping).equals(key);
    }

    /** 在改装界面中按下改装键时关闭它；返回是否已处理（吞掉）该事件。 */
    private static boolean closeRefit(InputConstants.Key key) {
        Minecraft mc = Minecraft.getInstance();
        // Closes the screen only when the window has focus, no overlay is showing, and the refit
        // screen is the open screen.
        if (matches(RefitKey.REFIT_KEY, key) && mc.isWindowActive() && mc.getOverlay() == null
                && mc.screen instanceof GunRefitScreen screen) {
            screen.onClose();
            return true;
        }
        return false;
    }

    private static void dispatch(InputConstants.Key key, int action) {
        // Releases skip the in-game check, so aiming and crawling can still end after a screen has
        // opened.
        if (action == GLFW.GLFW_RELEASE) {
            if (matches(AimKey.AIM_KEY, key)) AimKey.onAimControllerPress(false);
            if (matches(CrawlKey.CRAWL_KEY, key)) CrawlKey.releaseIfNotHeld();
            return;
        }
        // A press that closed the refit screen stops here, so it is not also passed to the refit
        // binding below.
        if (action != GLFW.GLFW_PRESS || closeRefit(key) || !InputExtraCheck.isInGame()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // The use key does not return, so the same press can still match the bindings below.
        if (matches(mc.options.keyUse, key)) DisplayCaseLockHint.onEmptyHandUse(mc);
        // 卸弹键，或按住 Alt 时按下换弹键：执行卸弹。
        if (matches(UNLOAD_KEY, key) ||
                (matches(ReloadKey.RELOAD_KEY, key) &&
                        (InputConstants.isKeyDown(Minecraft.getInstance().getWindow(), GLFW.GLFW_KEY_LEFT_ALT) ||
                                InputConstants.isKeyDown(Minecraft.getInstance().getWindow(), GLFW.GLFW_KEY_RIGHT_ALT)))) {
            // Example: with reload bound to R, Alt+R unloads and returns, so the reload binding
            // never sees that press; R alone falls through to the loop.
            var player = Minecraft.getInstance().player;
            // Unloading needs a non-spectator holding a gun in the main hand; the return below
            // still consumes the press when that fails.
            if (player != null && !player.isSpectator() && IGun.mainHandHoldGun(player)) {
                IClientPlayerGunOperator.fromLocalPlayer(player).unloadAmmo();
            }
            return;
        }

        // Every matching entry runs, so two actions bound to the same key both fire, in list
        // order.
        for (Binding b : BINDINGS) {
            // 若某个处理器使玩家离开了游戏画面（如打开了界面），不再分发后续绑定。
            if (!InputExtraCheck.isInGame()) break;
            if (matches(b.mapping, key)) b.press.run();
        }
    }
}
