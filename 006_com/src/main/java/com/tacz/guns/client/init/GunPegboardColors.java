package com.tacz.guns.client.init;

import com.tacz.guns.block.entity.GunPegboardBlockEntity;
import com.tacz.guns.init.ModBlocks;
import com.tacz.guns.init.ModItems;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Client-only handlers that tint both pegboard variants with their dye colour and expose a "dyed"
 * item property for model overrides.
 */
@Mod.EventBusSubscriber(value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD, modid = "tacz")
public final class GunPegboardColors {
    @SubscribeEvent
    public static void blockColors(RegisterColorHandlersEvent.Block event) {
        // A return of -1 means no tint, so an undyed pegboard renders with its texture colours
        // unchanged.
        event.register((state, level, pos, tint) -> {
            // Level and position can be null when the block is drawn without a world context, so
            // no block entity can be looked up.
            if (level == null || pos == null) {
                return -1;
            }
            BlockEntity blockEntity = level.m_7702_(pos);
            // A negative stored colour means undyed and falls through to no tint.
            if (blockEntity instanceof GunPegboardBlockEntity pegboard && pegboard.getColor() >= 0) {
                return pegboard.getColor();
            }
            return -1;
        }, ModBlocks.GUN_PEGBOARD.get(), ModBlocks.GLOW_GUN_PEGBOARD.get());
    }

    @SubscribeEvent
    public static void itemColors(RegisterColorHandlersEvent.Item event) {
        event.register((stack, tint) -> {
            // The cast assumes both registered items implement DyeableLeatherItem; any other item
            // here would throw ClassCastException.
            if (((DyeableLeatherItem)stack.m_41720_()).m_41113_(stack)) {
                return ((DyeableLeatherItem)stack.m_41720_()).m_41121_(stack);
            }
            return -1;
        }, ModItems.GUN_PEGBOARD.get(), ModItems.GLOW_GUN_PEGBOARD.get());
    }

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        // Property registration is queued onto the main thread because the setup event runs in
        // parallel.
        event.enqueueWork(() -> {
            // The property reads 1.0 when dyed and 0.0 otherwise, letting item models switch to a
            // dyed variant.
            ItemProperties.register(ModItems.GUN_PEGBOARD.get(), new ResourceLocation("tacz", "dyed"), (pStack, pLevel, pEntity, pSeed) -> ((DyeableLeatherItem)pStack.m_41720_()).m_41113_(pStack) ? 1.0F : 0.0F);
        });
        event.enqueueWork(() -> {
            ItemProperties.register(ModItems.GLOW_GUN_PEGBOARD.get(), new ResourceLocation("tacz", "dyed"), (pStack, pLevel, pEntity, pSeed) -> ((DyeableLeatherItem)pStack.m_41720_()).m_41113_(pStack) ? 1.0F : 0.0F);
        });
    }
}
