package cn.syvenia.tacz.util.forge;

import cn.syvenia.tacz.api.event.ClientPlayerNetworkEvent;
import cn.syvenia.tacz.api.event.ComputeFovModifierEvent;
import cn.syvenia.tacz.api.event.TextureStitchEvent;

import net.minecraft.class_1059;
import net.minecraft.class_1657;
import net.minecraft.class_2535;
import net.minecraft.class_636;
import net.minecraft.class_746;

public class ClientHooks {
    /**
     * Returns the modifier the event holds after every listener has run, so listeners can replace
     * the value.
     */
    public static float getFieldOfViewModifier(class_1657 entity, float fovModifier) {
        ComputeFovModifierEvent fovModifierEvent = new ComputeFovModifierEvent(entity, fovModifier);
        ComputeFovModifierEvent.CALLBACK.invoker().post(fovModifierEvent);
        return fovModifierEvent.getNewFovModifier();
    }

    public static void firePlayerRespawn(
            class_636 pc,
            class_746 oldPlayer,
            class_746 newPlayer,
            class_2535 networkManager) {
        // Listeners receive both the old and the new player instances together.
        ClientPlayerNetworkEvent.CLONE.invoker().post(new ClientPlayerNetworkEvent.Clone(pc, oldPlayer, newPlayer, networkManager));
    }

    public static void onTextureStitchedPost(class_1059 map) {
        // Posts the POST stitch event for the given map.
        TextureStitchEvent.POST.invoker().post(new TextureStitchEvent.Post(map));
    }
}
