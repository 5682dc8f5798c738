/*
 * Routes client keyboard and mouse input to gun key actions. Each event is turned into an
 * InputConstants.Key. A release clears the pressed state of matching mappings, and a press runs
 * the action of every mapping that matches, in list order. A refit-key press while the refit
 * screen is open only closes that screen; for mouse buttons this is done in the Pre event, which
 * is then cancelled. registerKeyMappings adds the shoot key as well, which gets no press action
 * here and is only cleared on release.
 */
package com.tacz.guns.client.input;

import com.mojang.blaze3d.platform.InputConstants;
import com.tacz.guns.client.gui.GunRefitScreen;
import com.tacz.guns.util.InputExtraCheck;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "tacz")
public final class GunInputHandler {
    /**
     * Order matters: onPress walks this list front to back, and the unload binding ends the walk
     * once it runs, so a key bound to both unload and a later action only unloads.
     */
    private static final List<PressBinding> PRESS_BINDINGS = List.of(
            new PressBinding(UnloadKey.UNLOAD_KEY, UnloadKey::onUnloadPress),
            new PressBinding(AimKey.AIM_KEY, AimKey::onAimPress),
            new PressBinding(CrawlKey.CRAWL_KEY, CrawlKey::onCrawlPress),
            new PressBinding(ReloadKey.RELOAD_KEY, ReloadKey::onReloadPress),
            new PressBinding(InspectKey.INSPECT_KEY, InspectKey::onInspectPress),
            new PressBinding(FireSelectKey.FIRE_SELECT_KEY, FireSelectKey::onFireSelectPress),
            new PressBinding(MeleeKey.MELEE_KEY, MeleeKey::onMeleePress),
            new PressBinding(ZoomKey.ZOOM_KEY, ZoomKey::onZoomPress),
            new PressBinding(InteractKey.INTERACT_KEY, InteractKey::onInteractPress),
            new PressBinding(RefitKey.REFIT_KEY, RefitKey::onRefitPress),
            new PressBinding(ConfigKey.OPEN_CONFIG_KEY, ConfigKey::onOpenConfig)
    );

    private GunInputHandler() {
    }

    /**
     * The shoot key is registered outside PRESS_BINDINGS, so it takes part in release handling but
     * runs no action from onPress.
     */
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        for (PressBinding binding : PRESS_BINDINGS) {
            event.register(binding.keyMapping());
        }
        event.register(ShootKey.SHOOT_KEY);
    }

    // Action 0 is a release, action 1 is a press
    @SubscribeEvent
    public static void onKeyPress(InputEvent.Key event) {
        InputConstants.Key key = InputConstants.m_84827_(event.getKey(), event.getScanCode());
        if (event.getAction() == 0) {
            onRelease(key);
        }
        // Any action value other than 1 stops here, after the release step has already run for 0.
        if (event.getAction() != 1) {
            return;
        }
        // A press that closes the refit screen is consumed and reaches no action.
        if (!closeRefitScreen(key)) {
            onPress(key);
        }
    }

    @SubscribeEvent
    public static void onMousePress(InputEvent.MouseButton.Post event) {
        InputConstants.Key key = InputConstants.Type.MOUSE.m_84895_(event.getButton());
        if (event.getAction() == 0) {
            onRelease(key);
        }
        if (event.getAction() == 1) {
            onPress(key);
        }
    }

    @SubscribeEvent
    public static void onMousePressPre(InputEvent.MouseButton.Pre event) {
        // Cancelling the event stops the press that closed the refit screen from being handled
        // further.
        if (event.getAction() == 1 && closeRefitScreen(InputConstants.Type.MOUSE.m_84895_(event.getButton()))) {
            event.setCanceled(true);
        }
    }

    private static void onPress(InputConstants.Key key) {
        for (PressBinding binding : PRESS_BINDINGS) {
            // The in-game check is repeated before each binding, so once an action leaves that
            // state, later bindings sharing the key are skipped.
            if (!InputExtraCheck.isInGame()) {
                return;
            }
            if (binding.keyMapping().isActiveAndMatches(key)) {
                binding.action().run();
                if (binding.keyMapping() == UnloadKey.UNLOAD_KEY) {
                    return;
                }
            }
        }
    }

    private static boolean closeRefitScreen(InputConstants.Key key) {
        Minecraft mc = Minecraft.m_91087_();
        // Only acts when m_91265_ returns null, m_91302_ is true and the current screen is a
        // GunRefitScreen; otherwise the key goes on to the normal handling.
        if (mc.m_91265_() != null || !mc.m_91302_() || !(mc.f_91080_ instanceof GunRefitScreen refitScreen)) {
            return false;
        }

        KeyMapping refitKey = RefitKey.REFIT_KEY;
        // The key must not be the f_84822_ constant, must equal the refit key's bound key, and the
        // refit key's modifier must be active in its conflict context.
        if (key != InputConstants.f_84822_ && key.equals(refitKey.getKey())
                && refitKey.getKeyModifier().isActive(refitKey.getKeyConflictContext())) {
            refitScreen.m_7379_();
            return true;
        }
        return false;
    }

    private static void onRelease(InputConstants.Key key) {
        for (PressBinding binding : PRESS_BINDINGS) {
            // This compares with the bound key directly rather than isActiveAndMatches, so the
            // state is cleared even if the modifier key was let go first.
            if (key.equals(binding.keyMapping().getKey())) {
                binding.keyMapping().m_7249_(false);
            }
        }
        if (key.equals(ShootKey.SHOOT_KEY.getKey())) {
            ShootKey.SHOOT_KEY.m_7249_(false);
        }
    }

    private record PressBinding(KeyMapping keyMapping, Runnable action) {
    }
}
