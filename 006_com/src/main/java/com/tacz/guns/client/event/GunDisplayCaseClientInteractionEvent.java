/*
 * Shows a display-case hint overlay when the player presses the input bound to f_92095_ while
 * aiming at a gun display case. Two handlers cover the two kinds of input: one for keyboard keys
 * and one for mouse buttons. Both apply the same player checks and call showHintForTarget with
 * onlyLocked false. That method reads the block under the crosshair, picks the locked or unlocked
 * message from the block's LOCKED property, and passes it to DisplayCaseLockHintOverlay.
 * createHint names the two bindings in the message.
 */
package com.tacz.guns.client.event;

import com.mojang.blaze3d.platform.InputConstants;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.block.GunDisplayCaseBlock;
import com.tacz.guns.client.gui.overlay.DisplayCaseLockHintOverlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(Dist.CLIENT)
public class GunDisplayCaseClientInteractionEvent {

    @SubscribeEvent
    public static void onUseKey(InputEvent.Key event) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // Only the PRESS action counts, so repeat and release events are ignored. A key matches
        // the binding when both its key code and its scan code do.
        if (player == null || player.m_5833_() || event.getAction() != InputConstants.PRESS
                || !minecraft.f_91066_.f_92095_.m_90832_(event.getKey(), event.getScanCode())) {
            return;
        }
        // No hint when m_21205_() is not m_41619_ or when m_6144_() is true.
        if (!player.m_21205_().m_41619_() || player.m_6144_()) {
            return;
        }
        showHintForTarget(minecraft, false);
    }

    @SubscribeEvent
    public static void onUseMouse(InputEvent.MouseButton.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // The mouse handler checks the binding against the button number, not a key or scan code.
        if (player == null || player.m_5833_() || event.getAction() != InputConstants.PRESS
                || !minecraft.f_91066_.f_92095_.m_90830_(event.getButton())) {
            return;
        }
        if (!player.m_21205_().m_41619_() || player.m_6144_()) {
            return;
        }
        showHintForTarget(minecraft, false);
    }

    public static void showHintForTarget(Minecraft minecraft, boolean onlyLocked) {
        // Needs a block hit of type BLOCK and a loaded level. A miss or an entity hit returns
        // without a hint.
        if (!(minecraft.f_91077_ instanceof BlockHitResult blockHit) || blockHit.m_6662_() != HitResult.Type.BLOCK
                || minecraft.f_91073_ == null) {
            return;
        }
        BlockState state = minecraft.f_91073_.m_8055_(blockHit.m_82425_());
        if (!(state.m_60734_() instanceof GunDisplayCaseBlock)) {
            return;
        }
        boolean locked = state.m_61143_(GunDisplayCaseBlock.LOCKED);
        // With onlyLocked true, an unlocked case shows nothing. With false, both states show their
        // own hint.
        if (onlyLocked && !locked) {
            return;
        }
        DisplayCaseLockHintOverlay.show(createHint(locked, minecraft));
    }

    private static Component createHint(boolean locked, Minecraft minecraft) {
        String shift = minecraft.f_91066_.f_92090_.m_90863_().getString();
        String use = minecraft.f_91066_.f_92095_.m_90863_().getString();
        // Joins the display names of the two bindings, so names "A" and "B" give "A + B". This
        // string is the only format argument of the translation.
        String key = shift + " + " + use;
        return Component.m_237110_(locked ? "gui.tacz.display_case.locked_hint"
                : "gui.tacz.display_case.unlocked_hint", new Object[] { key });
    }

    public static boolean holdingGun(LocalPlayer player) {
        return player.m_21205_().m_41720_() instanceof IGun;
    }
}
