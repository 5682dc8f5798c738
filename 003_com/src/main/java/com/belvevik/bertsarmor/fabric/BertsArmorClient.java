/*
 * Sets up client-side behaviour when the game client starts. It creates the mesh and GPU helper
 * objects and registers their client event handlers. It stops a player's repair-kit use whenever a
 * kinetic bullet owned by that player loads on the client. It registers one armor renderer for
 * every registered ObjArmorItem, which draws the item's preset model with the preset texture and,
 * for enchanted stacks, a glint pass over the same model.
 */
package com.belvevik.bertsarmor.fabric;

import com.belvevik.bertsarmor.client.model.ObjArmorClientExtensions;
import com.belvevik.bertsarmor.client.model.ObjArmorHumanoidModel;
import com.belvevik.bertsarmor.item.FieldArmorRepairKitItem;
import com.belvevik.bertsarmor.item.ObjArmorItem;
import com.obnevio.bertgpu.BertGpu;
import com.obnevio.senkosbertmesh.ClientEvents;
import com.obnevio.senkosbertmesh.SenkosBertMesh;
import com.tacz.guns.entity.EntityKineticBullet;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.fabricmc.fabric.api.client.rendering.v1.ArmorRenderer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

public final class BertsArmorClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        new SenkosBertMesh();
        new BertGpu();
        ClientEvents.register();
        com.obnevio.bertgpu.ClientEvents.register();

        // The check runs on every entity that loads client-side, but only bullets with a player
        // owner reach cancelIfRepairing, so firing a gun interrupts that shooter's field repair.
        ClientEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            if (entity instanceof EntityKineticBullet bullet && bullet.getOwner() instanceof Player player) {
                FieldArmorRepairKitItem.cancelIfRepairing(player);
            }
        });

        // The item list is built once from the registry as it stands at this moment, so
        // ObjArmorItems registered after this point get no custom renderer.
        Item[] armor = BuiltInRegistries.ITEM.stream()
                .filter(item -> item instanceof ObjArmorItem)
                .toArray(Item[]::new);
        ArmorRenderer.register(
                (poses, collector, stack, renderState, slot, light, contextModel) -> {
                    // The cast holds because the renderer is attached only to the items collected
                    // above.
                    ObjArmorItem item = (ObjArmorItem) stack.getItem();
                    ObjArmorHumanoidModel<HumanoidRenderState> model = ObjArmorClientExtensions.model(item.preset());
                    collector.order(0).submitModel(
                            model,
                            renderState,
                            poses,
                            RenderTypes.armorCutoutNoCull(item.preset().texture()),
                            light,
                            OverlayTexture.NO_OVERLAY,
                            -1,
                            null,
                            renderState.outlineColor,
                            null);
                    // The glint is submitted at order 1, after the base model at order 0, so it
                    // layers over the textured armor.
                    if (stack.hasFoil()) {
                        collector.order(1).submitModel(
                                model,
                                renderState,
                                poses,
                                RenderTypes.armorEntityGlint(),
                                light,
                                OverlayTexture.NO_OVERLAY,
                                -1,
                                null,
                                renderState.outlineColor,
                                null);
                    }
                },
                armor);
    }
}
