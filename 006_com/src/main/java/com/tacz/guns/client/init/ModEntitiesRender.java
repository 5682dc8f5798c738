package com.tacz.guns.client.init;

import com.tacz.guns.block.entity.GunDisplayCaseBlockEntity;
import com.tacz.guns.block.entity.GunPegboardBlockEntity;
import com.tacz.guns.block.entity.GunSmithTableBlockEntity;
import com.tacz.guns.block.entity.StatueBlockEntity;
import com.tacz.guns.block.entity.TargetBlockEntity;
import com.tacz.guns.client.renderer.block.GunDisplayCaseRenderer;
import com.tacz.guns.client.renderer.block.GunPegboardRenderer;
import com.tacz.guns.client.renderer.block.GunSmithTableRenderer;
import com.tacz.guns.client.renderer.block.StatueRenderer;
import com.tacz.guns.client.renderer.block.TargetRenderer;
import com.tacz.guns.client.renderer.entity.EntityBulletRenderer;
import com.tacz.guns.client.renderer.entity.TargetMinecartRenderer;
import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.entity.TargetMinecart;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * No modid is given, so the subscriber is matched to whichever mod loads this class.
 */
@Mod.EventBusSubscriber(value = {Dist.CLIENT}, bus = Mod.EventBusSubscriber.Bus.MOD)
public class ModEntitiesRender {
    @SubscribeEvent
    public static void onEntityRenderers(EntityRenderersEvent.RegisterRenderers evt) {
        // Each entity and block entity type must get a renderer here, or it has no client-side
        // rendering.
        EntityRenderers.m_174036_(EntityKineticBullet.TYPE, EntityBulletRenderer::new);
        EntityRenderers.m_174036_(TargetMinecart.TYPE, TargetMinecartRenderer::new);
        // Block entity renderers are built through these constructor factories when the renderer
        // context is ready, not at registration time.
        BlockEntityRenderers.m_173590_(GunSmithTableBlockEntity.TYPE, GunSmithTableRenderer::new);
        BlockEntityRenderers.m_173590_(TargetBlockEntity.TYPE, TargetRenderer::new);
        BlockEntityRenderers.m_173590_(StatueBlockEntity.TYPE, StatueRenderer::new);
        BlockEntityRenderers.m_173590_(GunPegboardBlockEntity.TYPE, GunPegboardRenderer::new);
        BlockEntityRenderers.m_173590_(GunDisplayCaseBlockEntity.TYPE, GunDisplayCaseRenderer::new);
    }
}
