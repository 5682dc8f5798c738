/*
 * Outlines the head-shot box on each living entity after it renders, but only while both the
 * vanilla entity-hitbox debug entry and the head-shot debug config are enabled. The box is looked
 * up by the entity type's registry id, with a default derived from the render state when no
 * override is configured. It is drawn in the entity's pose space through the event's submit
 * collector.
 */
package com.tacz.guns.client.event;

import cn.syvenia.tacz.api.event.RenderLivingEvent;

import com.tacz.guns.config.client.RenderConfig;
import com.tacz.guns.config.util.HeadShotAABBConfigRead;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.debug.DebugScreenEntries;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;

@Environment(EnvType.CLIENT)
public class RenderHeadShotAABB {
    public static void onRenderEntity(RenderLivingEvent.Post<?, ?, ?> event) {
        var debugScreen = Minecraft.getInstance().debugEntries;
        if (!debugScreen.isCurrentlyEnabled(DebugScreenEntries.ENTITY_HITBOXES)) {
            return;
        }
        if (!RenderConfig.HEAD_SHOT_DEBUG_HITBOX.get()) {
            return;
        }
        var collector = event.getSubmitNodeCollector();
        // Events that lack a collector or pose stack draw nothing.
        if (collector == null) {
            return;
        }
        var pose = event.getPoseStack();
        if (pose == null) {
            return;
        }
        LivingEntityRenderState state = event.getRenderState();
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(state.entityType);
        AABB aabb = HeadShotAABBConfigRead.getAABB(id);
        // 如果没有特别配置，那么使用默认配置
        if (aabb == null) {
            // Default box: full width centered on the entity, 0.5 tall centered on eye height,
            // grown by 0.01 on every side. Example: width 0.6, eye height 1.62 gives x and z from
            // -0.31 to 0.31 and y from 1.36 to 1.88.
            float w = state.boundingBoxWidth;
            float eyeHeight = state.eyeHeight;
            aabb = new AABB(-w / 2, eyeHeight - 0.25, -w / 2, w / 2, eyeHeight + 0.25, w / 2).inflate(0.01);
        }
        collector.submitShapeOutline(pose, Shapes.create(aabb), RenderTypes.lines(), -256, 1.0f, false);
    }
}
