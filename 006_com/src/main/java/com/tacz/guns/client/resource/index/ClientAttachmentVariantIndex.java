/*
 * Builds the client-side view of one attachment variant from its common index. getInstance
 * validates the POJO and copies the name and display settings (FOV, zoom, views, scope and sight
 * flags, mode, mount offset) into fields up front, while the attachment model and texture load
 * lazily and once. warmUp queues that load on the dispatcher executor and warms the external model
 * task. getAttachmentModel and getModelTexture call ensureModelsLoaded, which joins a pending
 * warm-up or loads on the calling thread. modelLoadLock guards loading and failure state, and the
 * volatile flags let readers skip the lock once either outcome is recorded; baking the external
 * model needs the legacy model loaded first.
 */
package com.tacz.guns.client.resource.index;

import com.google.common.base.Preconditions;
import com.tacz.guns.GunMod;
import com.tacz.guns.client.model.BedrockAttachmentModel;
import com.tacz.guns.client.model.DisplayGunModelInstance;
import com.tacz.guns.client.model.ExternalGunModel;
import com.tacz.guns.client.resource.ClientAssetLoadDispatcher;
import com.tacz.guns.client.resource.ClientAssetLoadTask;
import com.tacz.guns.client.resource.ClientAssetsManager;
import com.tacz.guns.client.resource.ExternalModelAssets;
import com.tacz.guns.client.resource.pojo.display.attachment.AttachmentDisplay;
import com.tacz.guns.client.resource.pojo.display.attachment.ScopeLensConfig;
import com.tacz.guns.client.resource.pojo.model.BedrockModelPOJO;
import com.tacz.guns.resource.index.CommonAttachmentVariantIndex;
import com.tacz.guns.resource.pojo.AttachmentVariantIndexPOJO;

import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * 客户端附件变种索引
 * 包含名称、瞄具显示配置与模型信息
 */
public class ClientAttachmentVariantIndex {
    /**
     * Serialises the one-time load with failure recording; modelsLoaded, modelsLoadFailed and
     * warmUpTask are written only while holding it.
     */
    private final Object modelLoadLock = new Object();
    private Component name;
    private AttachmentDisplay display;
    @Nullable
    private BedrockAttachmentModel attachmentModel;
    @Nullable
    private ResourceLocation modelTexture;
    private final ExternalModelAssets externalModels = new ExternalModelAssets();
    /**
     * The lambdas read display only when invoked, since display is still null while field
     * initialisers run and is assigned later in checkDisplay; bake failures are only logged.
     */
    private final ClientAssetLoadTask<ExternalGunModel> externalModel = externalModels.add(
            () -> display.getModel(),
            this::bakeExternalModel,
            failure -> GunMod.LOGGER.warn("Failed to bake SBM attachment variant model {}", display.getModel(), failure));
    /**
     * One FOV per view; when the display supplies none, this becomes a one-element array built
     * from getFov.
     */
    private float[] viewsFov;
    private float @Nullable [] zoom;
    /**
     * Defaults to {1} when the display lists no views.
     */
    private int[] views;
    private boolean scope;
    private boolean sight;
    private String mode;
    @Nullable
    private Vector3f mountOffset;
    /**
     * Written last inside the lock, so a thread that reads true here also sees attachmentModel and
     * modelTexture.
     */
    private volatile boolean modelsLoaded = false;
    // 标记模型加载失败，避免失败后反复重试并刷屏
    private volatile boolean modelsLoadFailed = false;
    // 跟踪正在进行的后台预热，避免同一文件重复排队
    private volatile CompletableFuture<Void> warmUpTask = null;

    private ClientAttachmentVariantIndex() {
    }

    /**
     * checkIndex must run first because it rejects a null POJO, which checkDisplay would otherwise
     * dereference; any failed check throws IllegalArgumentException and no index is returned.
     */
    public static ClientAttachmentVariantIndex getInstance(CommonAttachmentVariantIndex commonIndex) {
        ClientAttachmentVariantIndex index = new ClientAttachmentVariantIndex();
        AttachmentVariantIndexPOJO pojo = commonIndex.getPojo();
        checkIndex(pojo, index);
        checkDisplay(pojo, index);
        return index;
    }

    private static void checkIndex(AttachmentVariantIndexPOJO pojo, ClientAttachmentVariantIndex index) {
        Preconditions.checkArgument(pojo != null, "index object file is empty");
        // A null name uses the no-argument factory rather than passing null to m_237115_.
        index.name = pojo.getName() == null ? Component.m_237119_() : Component.m_237115_(pojo.getName());
    }

    private static void checkDisplay(AttachmentVariantIndexPOJO pojo, ClientAttachmentVariantIndex index) {
        ResourceLocation displayId = pojo.getDisplay();
        Preconditions.checkArgument(displayId != null, "index object missing display field");
        AttachmentDisplay display = ClientAssetsManager.INSTANCE.getAttachmentVariantDisplay(displayId);
        Preconditions.checkArgument(display != null, "there is no corresponding display file");
        index.display = display;
        index.viewsFov = display.getViewsFov();
        // Example: no viewsFov and fov 70 gives viewsFov {70}, while fov 0 or below throws
        // instead.
        if (index.viewsFov == null) {
            Preconditions.checkArgument(display.getFov() > 0, "fov must > 0");
            index.viewsFov = new float[] { display.getFov() };
        }
        index.zoom = display.getZoom();
        index.views = display.getViews() == null ? new int[] { 1 } : display.getViews();
        index.scope = display.isScope();
        index.sight = display.isSight();
        index.mode = display.getVariantMode();
        index.mountOffset = display.getMountOffset();
    }

    public void warmUp() {
        warmUpLegacyModels();
        externalModel.warmUp();
    }

    private void warmUpLegacyModels() {
        // This unlocked check on the volatile fields is repeated under the lock, so concurrent
        // callers queue at most one warm-up.
        if (modelsLoaded || modelsLoadFailed || warmUpTask != null) {
            return;
        }
        synchronized (modelLoadLock) {
            if (modelsLoaded || modelsLoadFailed || warmUpTask != null) {
                return;
            }
            // warmUpTask stays set after success; from then on, modelsLoaded short-circuits every
            // later call.
            warmUpTask = CompletableFuture.runAsync(this::loadModelsIfNecessary,
                    ClientAssetLoadDispatcher.executor());
            // On failure, the handler clears warmUpTask and marks the load failed, so warm-up is
            // not queued again.
            warmUpTask.whenComplete((unused, throwable) -> {
                if (throwable != null) {
                    handleModelsLoadFailure(throwable);
                }
            });
        }
    }

    private void ensureModelsLoaded() {
        // 已经加载完成或失败都不需要继续
        if (modelsLoaded || modelsLoadFailed) {
            return;
        }
        // Read the volatile field once, so the null check and the join act on the same task.
        CompletableFuture<Void> task = warmUpTask;
        if (task == null) {
            // No warm-up is pending, so load on this thread and record any error as the failed
            // state instead of throwing from the getter.
            try {
                loadModelsIfNecessary();
            } catch (Throwable throwable) {
                handleModelsLoadFailure(throwable);
            }
            return;
        }
        try {
            // 阻塞等待后台预热完成，确保模型引用不会暴露半初始化状态
            task.join();
        } catch (CompletionException exception) {
            // join wraps the task's error in CompletionException; unwrapping logs the load's own
            // error, and if whenComplete already recorded it, no second warning appears.
            handleModelsLoadFailure(exception.getCause() == null ? exception : exception.getCause());
        }
    }

    /**
     * Double-checked: the unlocked volatile read skips the lock after success, and the locked
     * re-check stops a second load.
     */
    private void loadModelsIfNecessary() {
        if (modelsLoaded) {
            return;
        }
        synchronized (modelLoadLock) {
            if (modelsLoaded) {
                return;
            }
            attachmentModel = ClientAttachmentIndex.getOrLoadAttachmentModel(display.getModel());
            // A null model still counts as loaded and is not retried; scope, sight and lens
            // settings are set on whatever model was returned.
            if (attachmentModel != null) {
                attachmentModel.setIsScope(display.isScope());
                attachmentModel.setIsSight(display.isSight());
                attachmentModel.setScopeLens(display.getScopeLens());
            }
            modelTexture = display.getTexture();
            modelsLoaded = true;
        }
    }

    /**
     * Does nothing once a load has succeeded; only the first failure logs, and the logging runs
     * outside the lock.
     */
    private void handleModelsLoadFailure(Throwable throwable) {
        boolean shouldLog = false;
        synchronized (modelLoadLock) {
            if (!modelsLoaded) {
                shouldLog = !modelsLoadFailed;
                warmUpTask = null;
                modelsLoadFailed = true;
            }
        }
        if (shouldLog) {
            GunMod.LOGGER.warn("Failed to load attachment variant model {}", display.getModel(), throwable);
        }
    }

    public Component getName() {
        return name;
    }

    @Nullable
    public BedrockAttachmentModel getAttachmentModel() {
        // 在真正使用前确保模型已经加载（后台线程完成）
        ensureModelsLoaded();
        return attachmentModel;
    }

    @Nullable
    public ExternalGunModel getExternalModel() {
        // Unlike getAttachmentModel, this does not call ensureModelsLoaded; it returns only what
        // the external task reports as ready.
        return externalModel.getIfReady();
    }

    @Nullable
    private ExternalGunModel bakeExternalModel() {
        // After a recorded legacy failure, there is nothing to bake from.
        if (modelsLoadFailed) {
            return null;
        }
        try {
            loadModelsIfNecessary();
        } catch (RuntimeException failure) {
            handleModelsLoadFailure(failure);
            return null;
        }
        // No legacy model or no model id means no external model.
        if (attachmentModel == null || display.getModel() == null) {
            return null;
        }
        BedrockModelPOJO source = ClientAssetsManager.INSTANCE.getBedrockModelPOJO(display.getModel());
        if (source == null) {
            return null;
        }
        // 配置了文本显示的骨骼在外部模型中隐藏
        Set<String> hiddenTextBones = display.getTextShows() == null
                ? Set.of()
                : Set.copyOf(display.getTextShows().keySet());
        // Set.copyOf snapshots the text-show keys at bake time, so later changes to that map do
        // not reach the baked model.
        return ExternalGunModel.bake(source, hiddenTextBones, DisplayGunModelInstance.Kind.ATTACHMENT);
    }

    public ExternalModelAssets getExternalModels() {
        return externalModels;
    }

    @Nullable
    public ResourceLocation getModelTexture() {
        ensureModelsLoaded();
        return modelTexture;
    }

    public float[] getViewsFov() {
        return viewsFov;
    }

    public float @Nullable [] getZoom() {
        return zoom;
    }

    public int[] getViews() {
        return views;
    }

    public boolean isScope() {
        return scope;
    }

    public ScopeLensConfig getScopeLens() {
        // Read from display on each call, unlike scope and sight, which were copied at
        // construction.
        return display.getScopeLens();
    }

    public boolean isSight() {
        return sight;
    }

    @Nullable
    public Vector3f getMountOffset() {
        return mountOffset;
    }

    // 未配置为 overlay 时均视为替换模式
    public boolean isReplaceMode() {
        return !"overlay".equalsIgnoreCase(mode);
    }

    public boolean isOverlayMode() {
        // Exact opposite of isReplaceMode; a null mode makes equalsIgnoreCase return false, so it
        // counts as replace.
        return "overlay".equalsIgnoreCase(mode);
    }
}
