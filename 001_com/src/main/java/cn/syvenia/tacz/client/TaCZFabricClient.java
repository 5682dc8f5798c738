/*
 * Wires the client half of the mod together at startup. onInitializeClient registers render types,
 * item model types, packet receivers, screens, entity, particle and block entity renderers,
 * built-in dynamic item renderers and a preview renderer, then hands off to subscribeEvents.
 * subscribeEvents attaches static handlers to Fabric lifecycle, tick, connection, HUD and tooltip
 * events and to the mod's own event buses. The class holds no state of its own; it decides which
 * handler hears which event and the order in which they are added. Several handlers are hooked to
 * both the start and end of the client tick, or to tick and render-frame events together, so they
 * run more than once per tick.
 */
package cn.syvenia.tacz.client;

import cn.syvenia.simplebedrockmodel.api.event.RenderTickEvent;
import cn.syvenia.simplebedrockmodel.api.event.ViewportEvent;
import cn.syvenia.tacz.api.event.ClientPlayerNetworkEvent;
import cn.syvenia.tacz.api.event.ComputeFovModifierEvent;
import cn.syvenia.tacz.api.event.InputEvent;
import cn.syvenia.tacz.api.event.PlayerEvent;
import cn.syvenia.tacz.api.event.PlayerTickEvent;
import cn.syvenia.tacz.api.event.RenderLivingEvent;
import cn.syvenia.tacz.api.event.TextureStitchEvent;
import cn.syvenia.tacz.api.extension.IItem;
import cn.syvenia.tacz.compat.fabric.BuiltinItemRendererRegistry;
import cn.syvenia.tacz.compat.meshloader.TaczMeshyIntegration;

import com.tacz.guns.api.client.event.BeforeRenderHandEvent;
import com.tacz.guns.api.client.event.RenderItemInHandBobEvent;
import com.tacz.guns.api.client.event.SwapItemWithOffHand;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.event.common.EntityKillByGunEvent;
import com.tacz.guns.api.event.common.GunFinishReloadEvent;
import com.tacz.guns.api.event.common.GunFirePostEvent;
import com.tacz.guns.block.entity.GunDisplayCaseBlockEntity;
import com.tacz.guns.block.entity.GunPegboardBlockEntity;
import com.tacz.guns.client.animation.screen.RefitTransform;
import com.tacz.guns.client.compat.RecipeViewerReloadBridge;
import com.tacz.guns.client.event.CameraSetupEvent;
import com.tacz.guns.client.event.ClientGunTimeLifecycle;
import com.tacz.guns.client.event.ClientHitMark;
import com.tacz.guns.client.event.ClientPreventGunClick;
import com.tacz.guns.client.event.CommonNetworkCacheEvent;
import com.tacz.guns.client.event.DisplayRackHighlight;
import com.tacz.guns.client.event.FirstPersonRenderGunEvent;
import com.tacz.guns.client.event.InventoryEvent;
import com.tacz.guns.client.event.PackCompatibilityNotice;
import com.tacz.guns.client.event.PlayerEnterWorld;
import com.tacz.guns.client.event.PlayerHurtByGunEvent;
import com.tacz.guns.client.event.PreventsHotbarEvent;
import com.tacz.guns.client.event.RefreshClonePlayerDataEvent;
import com.tacz.guns.client.event.ReloadResourceEvent;
import com.tacz.guns.client.event.RenderCrosshairEvent;
import com.tacz.guns.client.event.RenderHeadShotAABB;
import com.tacz.guns.client.event.TickAnimationEvent;
import com.tacz.guns.client.event.TooltipEvent;
import com.tacz.guns.client.gui.ViewTuningScreen;
import com.tacz.guns.client.gui.overlay.DisplayCaseLockHint;
import com.tacz.guns.client.gui.overlay.KillAmountOverlay;
import com.tacz.guns.client.gui.preview.GunPreviewRenderer;
import com.tacz.guns.client.init.ClientSetupEvent;
import com.tacz.guns.client.init.GunPegboardColors;
import com.tacz.guns.client.init.ModContainerScreen;
import com.tacz.guns.client.init.ParticleFactories;
import com.tacz.guns.client.input.AimKey;
import com.tacz.guns.client.input.CrawlKey;
import com.tacz.guns.client.input.GunInputHandler;
import com.tacz.guns.client.input.ReloadKey;
import com.tacz.guns.client.input.ShootKey;
import com.tacz.guns.client.particle.NativeMuzzleEffects;
import com.tacz.guns.client.particle.bedrock.particle.world.WorldEmitterManager;
import com.tacz.guns.client.render.scope.ScopeRenderTypes;
import com.tacz.guns.client.renderer.block.DisplayRackRenderer;
import com.tacz.guns.client.renderer.block.GunSmithTableRenderer;
import com.tacz.guns.client.renderer.block.StatueRenderer;
import com.tacz.guns.client.renderer.block.TargetRenderer;
import com.tacz.guns.client.renderer.crosshair.GunCrosshair;
import com.tacz.guns.client.renderer.item.AmmoBoxStatueProperty;
import com.tacz.guns.client.renderer.item.TaczDynamicItemModel;
import com.tacz.guns.client.sound.SoundPlayManager;
import com.tacz.guns.compat.ysm.YsmCompat;
import com.tacz.guns.init.CommonRegistry;
import com.tacz.guns.init.ModBlocks;
import com.tacz.guns.network.NetworkHandler;

import java.util.concurrent.atomic.AtomicBoolean;

import me.melnerex.lrtactical.client.audio.DeafenState;
import me.melnerex.lrtactical.client.event.LrTickAnimationEvent;
import me.melnerex.lrtactical.client.init.ModEntitiesRender;
import me.melnerex.lrtactical.client.input.MeleeAttackKeys;
import me.melnerex.lrtactical.client.input.StuckUseRecovery;
import me.melnerex.lrtactical.client.input.UsePressGate;
import me.melnerex.lrtactical.init.ModCapabilities;
import me.melnerex.lrtactical.network.LrNetworkHandler;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.PictureInPictureRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.renderer.item.properties.select.SelectItemModelProperties;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Fabric runs this as the client entrypoint through the ClientModInitializer interface, once per
 * game launch.
 */
public class TaCZFabricClient implements ClientModInitializer {
    /**
     * Setup calls run in sequence, with render types and item model types registered first and
     * event subscription as the very last step, after every registry call above it.
     */
    @Override
    public void onInitializeClient() {
        ScopeRenderTypes.init();
        TaczDynamicItemModel.registerType();
        ModEntitiesRender.registerItemModels();
        // Adds the ammo-box statue property to the vanilla select-property id mapper, so that item
        // model definitions naming this id can be read into that property type.
        SelectItemModelProperties.ID_MAPPER.put(AmmoBoxStatueProperty.ID, AmmoBoxStatueProperty.TYPE);

        // 注册 S2C 包
        NetworkHandler.registerS2CPackets();

        ClientSetupEvent.init();
        TaczMeshyIntegration.onClientSetup();
        //注册容器屏幕
        ModContainerScreen.registerScreens();
        //注册实体渲染器
        com.tacz.guns.client.init.ModEntitiesRender.registerEntityRenderers();
        // Two different classes share the simple name ModEntitiesRender: the fully qualified call
        // just above is the guns package class, while this line and the next three use the
        // imported lrtactical one. Keep the qualified name when editing imports, because the
        // simple name already points at the other class.
        ModEntitiesRender.registerEntityRenderers();
        ModEntitiesRender.registerParticles();
        ModEntitiesRender.registerHudOverlays();
        ModEntitiesRender.registerReloadListeners();
        // 失聪状态随 END 客户端 tick 更新
        ClientTickEvents.END_CLIENT_TICK.register((ClientTickEvents.EndTick) DeafenState::tick);
        // 注册 LrTactical S2C 包处理器
        LrNetworkHandler.registerS2CPackets();
        // 近战攻击按键：鼠标点击回调
        InputEvent.MouseButton.Post.EVENT.register((InputEvent.MousePostCallback) MeleeAttackKeys::onMousePress);
        //注册粒子
        ParticleFactories.registerParticles();
        // 注册方块实体渲染器
        BlockEntityRendererRegistry.register(ModBlocks.GUN_SMITH_TABLE_BE, GunSmithTableRenderer::new);
        BlockEntityRendererRegistry.register(ModBlocks.TARGET_BE, TargetRenderer::new);
        BlockEntityRendererRegistry.register(ModBlocks.STATUE_BE, StatueRenderer::new);
        // The display case and the pegboard block entity types share one renderer class, each
        // registered with the same constructor reference.
        BlockEntityRendererRegistry.register(GunDisplayCaseBlockEntity.TYPE, DisplayRackRenderer::new);
        BlockEntityRendererRegistry.register(GunPegboardBlockEntity.TYPE, DisplayRackRenderer::new);
        GunPegboardColors.blockColors();

        // 注册物品内置动态模型渲染器
        BuiltInRegistries.ITEM.stream()
                .filter(item -> item instanceof IItem)
                .forEach(clientEx -> {
                    // The item registry is streamed once, at this point, so only items already
                    // registered by now are considered. Each item that implements IItem is asked
                    // for a custom renderer. A null return leaves the item on its normal model,
                    // and a non-null one is registered as its built-in dynamic renderer.
                    BuiltinItemRendererRegistry.DynamicItemRenderer renderer = ((IItem) clientEx).getCustomRenderer();
                    if (renderer != null) {
                        BuiltinItemRendererRegistry.INSTANCE.register(clientEx, renderer);
                    }
                });

        // 注册枪械预览画中画渲染器
        PictureInPictureRendererRegistry.register(ctx ->
                new GunPreviewRenderer(ctx.bufferSource()));

        subscribeEvents();
    }

    /**
     * Attaches every listener. For Fabric's own events, listeners in the same phase run in the
     * order they were registered. So the line order here sets the order in which handlers see a
     * shared event such as END_CLIENT_TICK, which this method alone hooks more than a dozen times.
     */
    private void subscribeEvents() {
        // Runs once the client has finished starting, which is later than onInitializeClient; the
        // client argument is ignored.
        ClientLifecycleEvents.CLIENT_STARTED.register((ClientLifecycleEvents.ClientStarted)
                mc -> CommonRegistry.onLoadComplete());
        RenderTickEvent.EVENT.register((RenderTickEvent.Callback)
                RefitTransform::tickInterpolation);
        ViewportEvent.CAMERA.register((ViewportEvent.CameraCallback)
                CameraSetupEvent::applyLevelCameraAnimation);
        BeforeRenderHandEvent.CALLBACK.register((BeforeRenderHandEvent.Callback)
                CameraSetupEvent::applyItemInHandCameraAnimation);
        // Scope magnification and the gun-model FOV change both hook the same FOV event, with
        // scope magnification registered first.
        ViewportEvent.FOV.register((ViewportEvent.FovCallback)
                CameraSetupEvent::applyScopeMagnification);
        ViewportEvent.FOV.register((ViewportEvent.FovCallback)
                CameraSetupEvent::applyGunModelFovModifying);
        // First of four GunFirePostEvent listeners added in this method: camera recoil here, then
        // crosshair, first-person render and sound further down.
        GunFirePostEvent.EVENT.register((GunFirePostEvent.Callback)
                CameraSetupEvent::initialCameraRecoilPost);
        ViewportEvent.CAMERA.register((ViewportEvent.CameraCallback)
                CameraSetupEvent::applyCameraRecoil);
        ComputeFovModifierEvent.CALLBACK.register((ComputeFovModifierEvent.Callback)
                CameraSetupEvent::onComputeMovementFov);
        EntityHurtByGunEvent.POST.register((EntityHurtByGunEvent.PostCallBack)
                ClientHitMark::onEntityHurt);
        EntityKillByGunEvent.CALLBACK.register((EntityKillByGunEvent.Callback)
                ClientHitMark::onEntityKill);
        InputEvent.InteractionKeyMappingTriggered.EVENT.register((InputEvent.IKMTCallback)
                ClientPreventGunClick::onClickInput);
        // On a disconnect, onDisconnect is registered first on the Fabric event, so it runs before
        // the bridge below. The bridge then posts the mod's logging-out event, whose listeners
        // include onLocalLogout here and the gun-timer and inventory logout handlers added further
        // down.
        ClientPlayConnectionEvents.DISCONNECT.register((ClientPlayConnectionEvents.Disconnect)
                CommonNetworkCacheEvent::onDisconnect);
        // The client leaving its game is posted to the logging-out event, whose listeners follow.
        ClientPlayConnectionEvents.DISCONNECT.register((ClientPlayConnectionEvents.Disconnect) (handler, client) ->
                ClientPlayerNetworkEvent.postLoggingOut(client.gameMode, client.player, handler.getConnection()));
        // Passes the connection carried by the logging-out event to the cache handler; the network
        // handler itself is not forwarded.
        ClientPlayerNetworkEvent.LOGGING_OUT.register((ClientPlayerNetworkEvent.LoggingOutCallback) event ->
                CommonNetworkCacheEvent.onLocalLogout(event.getConnection()));
        PackCompatibilityNotice.register();
        ViewTuningScreen.registerPauseButton();
        NativeMuzzleEffects.register();
        WorldEmitterManager.getInstance().register();
        ClientTickEvents.END_CLIENT_TICK.register((ClientTickEvents.EndTick) CrawlKey::cancelLostHold);
        // Cleared at the end of every client tick, whether or not anything set it during that
        // tick; the client argument is ignored.
        ClientTickEvents.END_CLIENT_TICK.register((ClientTickEvents.EndTick) client -> YsmCompat.clearExternalGunRender());
        GunInputHandler.registerEvents();
        // 准星：本地开火回调
        GunFirePostEvent.EVENT.register((GunFirePostEvent.Callback)
                GunCrosshair::onLocalFire);

        // ── 动画及其他 ────────────────────────────────────────────────────────
        // 客户端枪械计时的 tick 与登出生命周期
        ClientTickEvents.START_CLIENT_TICK.register((ClientTickEvents.StartTick)
                ClientGunTimeLifecycle::tick);
        ClientPlayerNetworkEvent.LOGGING_OUT.register((ClientPlayerNetworkEvent.LoggingOutCallback)
                ClientGunTimeLifecycle::onPlayerLoggedOut);
        // 展柜锁定提示
        ClientTickEvents.END_CLIENT_TICK.register((ClientTickEvents.EndTick)
                DisplayCaseLockHint::tick);
        // Both overlays are appended to the end of the HUD element list, so they draw over the
        // vanilla elements. The lock hint is added before the kill counter, so the counter draws
        // over the hint where they overlap.
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("tacz", "display_case_lock_hint"),
                DisplayCaseLockHint::render);
        // 击杀计数
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("tacz", "kill_amount"), KillAmountOverlay::render);
        // 展示架槽位描边
        DisplayRackHighlight.register();
        // 工作台与改装界面隐藏物品栏
        HudElementRegistry.replaceElement(VanillaHudElements.HOTBAR, hotbar -> (graphics, deltaTracker) -> {
            // The replacement wraps the vanilla hotbar element. A new flag is made on each render
            // call, PreventsHotbarEvent may set it, and the vanilla hotbar draws only while the
            // flag stays false. Because the flag is fresh each call, a cancel in one frame never
            // carries over to the next.
            AtomicBoolean cancelled = new AtomicBoolean();
            PreventsHotbarEvent.onRenderHotbarEvent(cancelled);
            if (!cancelled.get()) hotbar.render(graphics, deltaTracker);
        });

        // ── 渲染 ──────────────────────────────────────────────────────────────
        RenderItemInHandBobEvent.VIEW.register((RenderItemInHandBobEvent.ViewCallback)
                FirstPersonRenderGunEvent::cancelItemInHandViewBobbing);
        // Third GunFirePostEvent listener in this method, after camera recoil and the crosshair.
        GunFirePostEvent.EVENT.register((GunFirePostEvent.Callback)
                FirstPersonRenderGunEvent::onGunFirePost);

        // ── Inventory ─────────────────────────────────────────────────────────
        ClientTickEvents.START_CLIENT_TICK.register((ClientTickEvents.StartTick)
                client -> InventoryEvent.onPlayerChangeSelect(client, false));
        // Called with false at tick start and true at tick end, so each client tick gives the
        // selection check one call of each.
        ClientTickEvents.END_CLIENT_TICK.register((ClientTickEvents.EndTick)
                client -> InventoryEvent.onPlayerChangeSelect(client, true));
        SwapItemWithOffHand.CALLBACK.register((SwapItemWithOffHand.Callback)
                InventoryEvent::onPlayerSwapMainHand);
        ClientPlayerNetworkEvent.LOGGING_OUT.register((ClientPlayerNetworkEvent.LoggingOutCallback)
                InventoryEvent::onPlayerLoggedOut);

        PlayerEvent.LOGGED_IN.register((PlayerEvent.PlayerLoggedInCallback)
                PlayerEnterWorld::onPlayerEnterWorld);
        EntityHurtByGunEvent.POST.register((EntityHurtByGunEvent.PostCallBack)
                PlayerHurtByGunEvent::onPlayerHurtByGun);
        ClientTickEvents.START_CLIENT_TICK.register((ClientTickEvents.StartTick)
                RefreshClonePlayerDataEvent::onClientTick);

        // ── LrTactical ───────────────────────────────────────────────────────
        // 本地玩家能力每 tick 更新
        ClientTickEvents.START_CLIENT_TICK.register((ClientTickEvents.StartTick)
                client -> ModCapabilities.onClientPlayerTick(client.player));
        // 在客户端 tick 开始、结束与渲染帧时驱动动画
        ClientTickEvents.START_CLIENT_TICK.register((ClientTickEvents.StartTick)
                LrTickAnimationEvent::tickAnimation);
        // LrTickAnimationEvent.tickAnimation is hooked to tick start, tick end and the render
        // tick. It therefore runs twice per client tick plus once per rendered frame, and frames
        // can outnumber ticks.
        ClientTickEvents.END_CLIENT_TICK.register((ClientTickEvents.EndTick)
                LrTickAnimationEvent::tickAnimation);
        RenderTickEvent.EVENT.register((RenderTickEvent.Callback)
                LrTickAnimationEvent::tickAnimation);

        // Registered ahead of UsePressGate, so on each tick end StuckUseRecovery runs first among
        // these two.
        ClientTickEvents.END_CLIENT_TICK.register((ClientTickEvents.EndTick)
                StuckUseRecovery::onClientTick);
        ClientTickEvents.END_CLIENT_TICK.register((ClientTickEvents.EndTick)
                UsePressGate::onClientTick);
        TextureStitchEvent.POST.register((TextureStitchEvent.PostCallback)
                ReloadResourceEvent::onTextureStitchEventPost);
        RenderTickEvent.EVENT.register((RenderTickEvent.Callback)
                RenderCrosshairEvent::onRenderTick);
        // Runs after each living entity has been rendered.
        RenderLivingEvent.POST.register((RenderLivingEvent.PostCallback)
                RenderHeadShotAABB::onRenderEntity);
        // 在客户端 tick 开始、结束与渲染帧时驱动动画
        ClientTickEvents.START_CLIENT_TICK.register((ClientTickEvents.StartTick)
                TickAnimationEvent::tickAnimation);

        // Same start, end and render-tick hookup as the LrTactical animation above. Since that one
        // was registered earlier, on the Fabric tick events the LrTactical animation is ticked
        // before this one.
        ClientTickEvents.END_CLIENT_TICK.register((ClientTickEvents.EndTick)
                TickAnimationEvent::tickAnimation);
        RenderTickEvent.EVENT.register((RenderTickEvent.Callback)
                TickAnimationEvent::tickAnimation);
        // The adapter drops the tooltip context argument and passes only the stack, the flag and
        // the lines list on to the handler.
        ItemTooltipCallback.EVENT.register((ItemTooltipCallback)
                (stack, tooltipContext, flag, lines) -> TooltipEvent.onTooltip(stack, flag, lines));
        // At tick end cancelAim is registered before onAimHoldingPreInput, so it runs first.
        // onAimHoldingPreInput also runs once at tick start.
        ClientTickEvents.END_CLIENT_TICK.register((ClientTickEvents.EndTick)
                AimKey::cancelAim);
        ClientTickEvents.START_CLIENT_TICK.register((ClientTickEvents.StartTick)
                AimKey::onAimHoldingPreInput);
        ClientTickEvents.END_CLIENT_TICK.register((ClientTickEvents.EndTick)
                AimKey::onAimHoldingPreInput);
        // Auto reload is driven by the mod's player-tick start event rather than by the client
        // tick events used for the other keys.
        PlayerTickEvent.START.register((PlayerTickEvent.Pre.Callback)
                ReloadKey::autoReload);
        // As with selection changes, auto shooting gets one call per tick with false at the start
        // and one with true at the end.
        ClientTickEvents.START_CLIENT_TICK.register((ClientTickEvents.StartTick)
                mc -> ShootKey.autoShoot(mc, false));
        ClientTickEvents.END_CLIENT_TICK.register((ClientTickEvents.EndTick)
                mc -> ShootKey.autoShoot(mc, true));
        // SoundPlayManager is ticked at the end of each client tick, and it also hears the fire
        // and finish-reload events registered just below.
        ClientTickEvents.END_CLIENT_TICK.register((ClientTickEvents.EndTick)
                SoundPlayManager::onClientTick);
        // 枪声：开火与换弹完成（本地玩家与被追踪的射手）
        GunFirePostEvent.EVENT.register((GunFirePostEvent.Callback)
                SoundPlayManager::onGunFire);
        GunFinishReloadEvent.EVENT.register((GunFinishReloadEvent.Callback)
                SoundPlayManager::onGunFinishReload);
        // Among the end-of-tick listeners this method adds directly, this one is registered last,
        // so it runs after all of them each tick.
        ClientTickEvents.END_CLIENT_TICK.register((ClientTickEvents.EndTick)
                RecipeViewerReloadBridge::tick);
    }
}
