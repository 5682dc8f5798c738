/*
 * Drives ScopeThermalCapture through one frame by hand, in the order the entity render hooks call
 * it: beginFrame, extracted for each entity, beginWorldPass, then beginEntity, recordSolid and
 * endEntity around each body, and finally finish. Each body is a placeholder geometry node that
 * draws nothing, so the test can tell which entities reached the heat passes by finding their
 * nodes among the passes labelled tacz_scope_heat.
 */
package com.tacz.guns.client.render.scope;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.commands.RenderPass;

import host.StartedGame;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.feature.submit.SubmitNode;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class ScopeThermalCaptureTest {
    /**
     * One frame from its start as the entity render hooks (ThermalEntityMixin) feed the capture;
     * returns the entities whose bodies the heat pass drew.
     */
    static List<Object> heatFrame(List<Entity> entities, Runnable frameStart) {
        Minecraft mc = Minecraft.getInstance();
        var dispatcher = mc.gameRenderer.entityRenderDispatcher();
        // frameStart runs first so the capture's armed state is settled before any entity is
        // extracted.
        frameStart.run();
        // LinkedHashMap keeps the input order, so the returned entities follow the list passed in
        // and can be compared with List.equals.
        Map<Entity, EntityRenderState> states = new LinkedHashMap<>();
        for (Entity entity : entities) {
            EntityRenderState state = dispatcher.extractEntity(entity, 1.0F);
            ScopeThermalCapture.extracted(entity, state);
            states.put(entity, state);
        }
        ScopeThermalCapture.beginWorldPass();
        Map<Entity, SubmitNode> bodies = new LinkedHashMap<>();
        states.forEach((entity, state) -> {
            // beginEntity returns the previous state and endEntity restores it in finally, so each
            // entity's scope is closed even if recording throws.
            boolean previous = ScopeThermalCapture.beginEntity(state);
            try {
                SubmitNode body = new SubmitNodeStorage.CustomGeometrySubmit(new PoseStack().last(),
                        RenderTypes.entityCutout(Identifier.parse("minecraft:textures/entity/test.png")), (p, v) -> { });
                bodies.put(entity, body);
                ScopeThermalCapture.recordSolid(body);
            } finally {
                ScopeThermalCapture.endEntity(previous);
            }
        });
        List<RenderPass> passes = RenderSystem.getDevice().passes();
        // Only passes added by this finish are searched, so heat passes from earlier frames do not
        // count.
        int before = passes.size();
        ScopeThermalCapture.finish(mc.getMainRenderTarget(), mc.gameRenderer.gameRenderState().levelRenderState.cameraRenderState);
        List<Object> drawn = new ArrayList<>();
        for (RenderPass pass : passes.subList(before, passes.size())) {
            if (pass.label().startsWith("tacz_scope_heat")) drawn.addAll(pass.drawn());
        }
        // Report entities rather than nodes.
        List<Object> hot = new ArrayList<>();
        // Nodes are matched back to entities with contains, so an entity counts as hot only when
        // its own body node appears in a heat pass.
        bodies.forEach((entity, body) -> {
            if (drawn.contains(body)) hot.add(entity);
        });
        return hot;
    }

    @Test
    void heatCaptureDrawsTheEntitiesTheListsAllow() {
        new StartedGame();
        var level = Minecraft.getInstance().level;
        Zombie zombie = new Zombie(level);
        Zombie hidden = new Zombie(level);
        hidden.setInvisible(true);
        ArmorStand stand = new ArmorStand(level, 0, 0, 0);
        ItemEntity item = new ItemEntity(level, 0, 64, 0, new ItemStack(Items.DIAMOND));
        Entity camera = Minecraft.getInstance().getCameraEntity();

        // The list holds a living zombie, an invisible zombie, an armor stand, a dropped item and
        // the camera entity, one case for each rule the assertion below checks.
        List<Object> hot = heatFrame(List.of(zombie, hidden, stand, item, camera), () -> ScopeThermalCapture.beginFrame(true));
        // Living entities glow, the blacklisted stand does not, the whitelisted item does; invisible
        // entities and the camera's own body are left out.
        assertEquals(List.of(zombie, item), hot);
        assertNotNull(ScopeThermalCapture.current());
        // A second finish in the same frame draws nothing and keeps the capture.
        Minecraft mc = Minecraft.getInstance();
        ScopeThermalCapture.finish(mc.getMainRenderTarget(), mc.gameRenderer.gameRenderState().levelRenderState.cameraRenderState);
        assertNotNull(ScopeThermalCapture.current());

        // With the frame not armed, the same two entities that glowed before are not drawn, and
        // the capture is cleared.
        assertEquals(List.of(), heatFrame(List.of(zombie, item), () -> ScopeThermalCapture.beginFrame(false)));
        assertNull(ScopeThermalCapture.current());
    }
}
