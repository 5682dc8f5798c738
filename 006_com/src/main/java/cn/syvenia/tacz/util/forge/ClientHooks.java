/*
 * Bridges client callbacks to this mod's event API. Each method builds an event object from its
 * arguments and posts it to that event's registered listeners.
 */
package cn.syvenia.tacz.util.forge;

import cn.syvenia.tacz.api.event.ClientPlayerNetworkEvent;
import cn.syvenia.tacz.api.event.ComputeFovModifierEvent;
import cn.syvenia.tacz.api.event.TextureStitchEvent;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.network.Connection;
import net.minecraft.world.entity.player.Player;

public class ClientHooks {
    public static float getFieldOfViewModifier(Player entity, float fovModifier) {
        ComputeFovModifierEvent fovModifierEvent = new ComputeFovModifierEvent(entity, fovModifier);
        ComputeFovModifierEvent.CALLBACK.invoker().post(fovModifierEvent);
        // The modifier is read only after posting, so whatever listeners set on the event is what
        // gets returned.
        return fovModifierEvent.getNewFovModifier();
    }

    public static void firePlayerRespawn(
            MultiPlayerGameMode pc,
            LocalPlayer oldPlayer,
            LocalPlayer newPlayer,
            Connection networkManager) {
        // The game mode, the old and new players, and the connection are all passed to the
        // listeners.
        ClientPlayerNetworkEvent.CLONE.invoker().post(new ClientPlayerNetworkEvent.Clone(pc, oldPlayer, newPlayer, networkManager));
    }

    public static void onTextureStitchedPost(TextureAtlas map) {
        // Posts the POST stitch event for the given atlas.
        TextureStitchEvent.POST.invoker().post(new TextureStitchEvent.Post(map));
    }
}
