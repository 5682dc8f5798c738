/*
 * Shows a brief on-screen hint about a gun display case's lock state. onEmptyHandUse filters a
 * use-key press and calls show, which stores the message, the current world and a countdown in
 * static fields. tick counts the countdown down and clears all three, and render draws the message
 * while the countdown lasts.
 */
package com.tacz.guns.client.gui.overlay;

import com.tacz.guns.block.GunDisplayCaseBlock;

import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * 武器陈列柜锁定状态提示。
 *
 * <p>玩家空手（未潜行）使用陈列柜时调用 {@link #onEmptyHandUse}，据方块当前锁定状态
 * 以本地化文本在屏幕中央短暂显示一条提示。
 */
public final class DisplayCaseLockHint {
    /**
     * Number of tick calls a hint stays up: show resets remaining to 40, and the 40th tick call
     * brings it to zero and clears the hint.
     */
    private static final int DISPLAY_TICKS = 40;

    /**
     * World the hint was shown in. tick clears the hint, and render skips drawing, once the client
     * world no longer matches it.
     */
    private static ClientLevel level;
    private static Component message;
    /**
     * Calls left before the hint expires; zero means no hint, and both tick and render return
     * early on zero.
     */
    private static int remaining;

    private DisplayCaseLockHint() {
    }

    /** 玩家空手按下使用键时调用：若指向陈列柜则显示一条锁定/解锁提示。 */
    public static void onEmptyHandUse(Minecraft mc) {
        LocalPlayer player = mc.player;
        // Only a non-spectator, non-sneaking player with an empty main hand gets a hint; a
        // sneaking press is left alone, which is the sneak + use chord that show puts in the
        // message.
        if (player == null || player.isSpectator() || player.isShiftKeyDown()
                || !player.getMainHandItem().isEmpty()) {
            return;
        }
        if (!(mc.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) {
            return;
        }
        BlockState state = player.level().getBlockState(hit.getBlockPos());
        if (!(state.getBlock() instanceof GunDisplayCaseBlock)) {
            return;
        }
        show(mc, state.getValue(GunDisplayCaseBlock.LOCKED));
    }

    /** 显示一条本地化提示，附带当前绑定的潜行 + 使用键组合。 */
    public static void show(Minecraft mc, boolean locked) {
        // The chord text comes from the current key bindings, so rebound keys appear under their
        // own names.
        MutableComponent chord = mc.options.keyShift.getTranslatedKeyMessage().copy()
                .append(" + ")
                .append(mc.options.keyUse.getTranslatedKeyMessage());
        message = Component.translatable(locked ? "gui.tacz.display_case.locked_hint"
                : "gui.tacz.display_case.unlocked_hint", chord);
        level = mc.level;
        remaining = DISPLAY_TICKS;
    }

    public static void tick(Minecraft mc) {
        if (remaining == 0) {
            return;
        }
        // The decrement comes before the test, so a call with remaining at 1 clears the hint; a
        // changed world or a missing player ends it early.
        if (--remaining == 0 || mc.level != level || mc.player == null) {
            remaining = 0;
            message = null;
            level = null;
        }
    }

    public static void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        if (remaining == 0) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != level || mc.options.hideGui) {
            return;
        }
        // Centred horizontally from the text width and drawn 32 pixels below screen centre; OR-ing
        // 0xFF000000 sets the alpha byte so the yellow is fully opaque.
        graphics.text(mc.font, message, (graphics.guiWidth() - mc.font.width(message)) / 2,
                graphics.guiHeight() / 2 + 32, 0xFF000000 | ChatFormatting.YELLOW.getColor(), false);
    }
}
