package com.tacz.guns.client.input;

import com.mojang.blaze3d.platform.InputConstants;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.item.IGun;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import org.lwjgl.glfw.GLFW;

/** Crawls (goes prone) while the key is held with a gun in hand. */
public final class CrawlKey {
    public static final KeyMapping CRAWL_KEY = new KeyMapping("key.tacz.crawl.desc", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_Z, TaCZKeyCategory.TACZ);

    private CrawlKey() {
    }

    public static void onCrawlControllerPress(boolean pressed) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null || player.isSpectator() || pressed && !IGun.mainHandHoldGun(player)) {
            return;
        }
        IClientPlayerGunOperator.fromLocalPlayer(player).crawl(pressed);
    }

    /** On a release of the key: crawling stops unless the key is still held. */
    public static void releaseIfNotHeld() {
        if (!CRAWL_KEY.isDown()) {
            onCrawlControllerPress(false);
        }
    }

    /** A release the game never saw (the key let go behind a screen) still stops crawling. */
    public static void cancelLostHold(Minecraft mc) {
        LocalPlayer player = mc.player;
        if (player != null && !CRAWL_KEY.isDown()) {
            IClientPlayerGunOperator operator = IClientPlayerGunOperator.fromLocalPlayer(player);
            if (operator.isCrawl()) {
                operator.crawl(false);
            }
        }
    }
}
