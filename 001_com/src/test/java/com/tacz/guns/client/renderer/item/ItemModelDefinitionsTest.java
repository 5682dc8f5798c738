/*
 * Resolves the player's main-hand item through the game's item model resolver and checks which
 * model the mod's definitions pick and what tint they give. Each check gives or crafts an item
 * with a command and resolves it again. To read tints, the resolved state is drawn into a new node
 * storage and the tint layers are read back.
 */
package com.tacz.guns.client.renderer.item;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import host.StartedGame;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;

import org.junit.jupiter.api.Test;

/** The mods' item model definitions, as the game resolves the held item through them. */
class ItemModelDefinitionsTest {
    /**
     * Builds a new render state from whatever the player holds at this moment, in the GUI context
     * with seed 0. Each call therefore sees the item most recently given or crafted.
     */
    private static ItemStackRenderState resolveHeld() {
        Minecraft mc = Minecraft.getInstance();
        ItemStackRenderState state = new ItemStackRenderState();
        mc.getItemModelResolver().updateForTopItem(state, mc.player.getMainHandItem(), ItemDisplayContext.GUI, mc.level, mc.player, 0);
        return state;
    }

    /**
     * Submits with zero light and no overlay, then takes the first submitted node as the item's
     * own and casts it to read its tint layers.
     */
    private static int[] tints(ItemStackRenderState state) {
        SubmitNodeStorage storage = new SubmitNodeStorage();
        state.submit(new PoseStack(), storage, 0, OverlayTexture.NO_OVERLAY, 0);
        return ((SubmitNodeStorage.ItemSubmit) storage.allNodes().getFirst()).tintLayers();
    }

    /**
     * Level 2 selects the level-2 model. With AllTypeCreative set, the creative model wins even
     * though Level is 1. An undyed pegboard has no tint layers, and after crafting with red dye it
     * has exactly one, 0xFFB02E26.
     */
    @Test
    void theAmmoBoxPicksItsModelByItsLevelOrCreativeKindAndAPegboardIsTintedByItsDye() {
        StartedGame game = new StartedGame();
        game.run("give tacz:ammo_box[custom_data={Level:2}]");
        assertEquals(List.of(Identifier.parse("tacz:item/ammo_box_level_2")), resolveHeld().getModelIdentity());
        game.run("give tacz:ammo_box[custom_data={Level:1,AllTypeCreative:1}]");
        assertEquals(List.of(Identifier.parse("tacz:item/ammo_box_all_type_creative")), resolveHeld().getModelIdentity());

        game.run("give tacz:gun_pegboard");
        assertArrayEquals(new int[0], tints(resolveHeld()));
        game.run("craft hand - - - minecraft:red_dye");
        assertArrayEquals(new int[]{0xFFB02E26}, tints(resolveHeld()));
    }
}
