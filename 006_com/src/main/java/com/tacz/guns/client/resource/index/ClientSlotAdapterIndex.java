/*
 * Builds the client-side view of one slot adapter. getInstance validates the common POJO, takes
 * the name and looks up the adapter's display, copying only its mount offset up front. The adapter
 * model and texture load once and lazily: on the dispatcher executor via warmUp, or on the calling
 * thread when getAdapterModel or getModelTexture finds no warm-up pending. modelLoadLock and the
 * volatile flags coordinate these paths and make a failure final. The external model task bakes
 * from the same display's Bedrock POJO, and only after the adapter model has loaded.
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
import com.tacz.guns.client.resource.pojo.model.BedrockModelPOJO;
import com.tacz.guns.resource.index.CommonSlotAdapterIndex;
import com.tacz.guns.resource.pojo.SlotAdapterIndexPOJO;

import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * 客户端槽位适配器索引 (Slot Adapter)
 * 包含名称、挂点适配信息与模型信息
 */
public class ClientSlotAdapterIndex {
    /**
     * Serialises the one-time load with failure recording; the three volatile state fields below
     * are written only while holding it.
     */
    private final Object modelLoadLock = new Object();
    private Component name;
    private AttachmentDisplay display;
    @Nullable
    private BedrockAttachmentModel adapterModel;
    @Nullable
    private ResourceLocation modelTexture;
    private final ExternalModelAssets externalModels = new ExternalModelAssets();
    /**
     * display is dereferenced only when these lambdas run, because it is still null while field
     * initialisers execute.
     */
    private final ClientAssetLoadTask<ExternalGunModel> externalModel = externalModels.add(
            () -> display.getModel(),
            this::bakeExternalModel,
            failure -> GunMod.LOGGER.warn("Failed to bake SBM slot adapter model {}", display.getModel(), failure));
    @Nullable
    private Vector3f mountOffset;
    private volatile boolean modelsLoaded = false;
    // 标记模型加载失败，避免失败后反复重试并刷屏
    private volatile boolean modelsLoadFailed = false;
    // 跟踪正在进行的后台预热，避免同一文件重复排队
    private volatile CompletableFuture<Void> warmUpTask = null;

    private ClientSlotAdapterIndex() {
    }

    public static ClientSlotAdapterIndex getInstance(CommonSlotAdapterIndex commonIndex) {
        ClientSlotAdapterIndex index = new ClientSlotAdapterIndex();
        SlotAdapterIndexPOJO pojo = commonIndex.getPojo();
        // checkIndex rejects a null POJO before checkDisplay dereferences it; a failed check
        // throws IllegalArgumentException.
        checkIndex(pojo, index);
        checkDisplay(pojo, index);
        return index;
    }

    private static void checkIndex(SlotAdapterIndexPOJO pojo, ClientSlotAdapterIndex index) {
        Preconditions.checkArgument(pojo != null, "index object file is empty");
        // A null name takes the no-argument factory instead of passing null on.
        index.name = pojo.getName() == null ? Component.m_237119_() : Component.m_237115_(pojo.getName());
    }

    private static void checkDisplay(SlotAdapterIndexPOJO pojo, ClientSlotAdapterIndex index) {
        ResourceLocation displayId = pojo.getDisplay();
        Preconditions.checkArgument(displayId != null, "index object missing display field");
        // The display comes from the slot adapter lookup, and only the mount offset is copied from
        // it.
        AttachmentDisplay display = ClientAssetsManager.INSTANCE.getSlotAdapterDisplay(displayId);
        Preconditions.checkArgument(display != null, "there is no corresponding display file");
        index.display = display;
        index.mountOffset = display.getMountOffset();
    }

    public void warmUp() {
        warmUpLegacyModels();
        externalModel.warmUp();
    }

    private void warmUpLegacyModels() {
        // Unlocked fast path; the same test inside the lock means concurrent callers queue at most
        // one task.
        if (modelsLoaded || modelsLoadFailed || warmUpTask != null) {
            return;
        }
        synchronized (modelLoadLock) {
            if (modelsLoaded || modelsLoadFailed || warmUpTask != null) {
                return;
            }
            warmUpTask = CompletableFuture.runAsync(this::loadModelsIfNecessary,
                    ClientAssetLoadDispatcher.executor());
            // A failed task clears warmUpTask and marks the load failed through
            // handleModelsLoadFailure, so warm-up is not retried.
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
        // Snapshot of the volatile task, so the null check and the join act on the same task.
        CompletableFuture<Void> task = warmUpTask;
        if (task == null) {
            try {
                // Nothing is queued, so load inline and turn any error into the failed state
                // instead of throwing from the getter.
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
            // Unwrapping CompletionException logs the load's own error; if whenComplete recorded
            // it first, no second warning is written.
            handleModelsLoadFailure(exception.getCause() == null ? exception : exception.getCause());
        }
    }

    private void loadModelsIfNecessary() {
        if (modelsLoaded) {
            return;
        }
        synchronized (modelLoadLock) {
            if (modelsLoaded) {
                return;
            }
            // A null model still counts as loaded and is not retried; modelsLoaded is written last
            // so readers see model and texture once it is true.
            adapterModel = ClientAttachmentIndex.getOrLoadAttachmentModel(display.getModel());
            modelTexture = display.getTexture();
            modelsLoaded = true;
        }
    }

    private void handleModelsLoadFailure(Throwable throwable) {
        boolean shouldLog = false;
        synchronized (modelLoadLock) {
            // A completed load wins, so a late failure report changes nothing; only the first
            // failure logs, outside the lock.
            if (!modelsLoaded) {
                shouldLog = !modelsLoadFailed;
                warmUpTask = null;
                modelsLoadFailed = true;
            }
        }
        if (shouldLog) {
            GunMod.LOGGER.warn("Failed to load slot adapter model {}", display.getModel(), throwable);
        }
    }

    public Component getName() {
        return name;
    }

    @Nullable
    public BedrockAttachmentModel getAdapterModel() {
        // 使用前确保模型已加载完成
        ensureModelsLoaded();
        return adapterModel;
    }

    @Nullable
    public ExternalGunModel getExternalModel() {
        // Does not call ensureModelsLoaded; it returns only what the external task already has
        // ready.
        return externalModel.getIfReady();
    }

    @Nullable
    private ExternalGunModel bakeExternalModel() {
        // A recorded legacy failure leaves nothing to bake from.
        if (modelsLoadFailed) {
            return null;
        }
        try {
            loadModelsIfNecessary();
        } catch (RuntimeException failure) {
            handleModelsLoadFailure(failure);
            return null;
        }
        // No adapter model or no model id ends in null, as does a missing Bedrock POJO below.
        if (adapterModel == null || display.getModel() == null) {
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
        // Baked with the same attachment kind as variants; Set.copyOf snapshots the text-show
        // keys, so later map changes do not reach the model.
        return ExternalGunModel.bake(source, hiddenTextBones, DisplayGunModelInstance.Kind.ATTACHMENT);
    }

    public ExternalModelAssets getExternalModels() {
        return externalModels;
    }

    @Nullable
    public ResourceLocation getModelTexture() {
        // 使用前确保模型已加载完成
        ensureModelsLoaded();
        return modelTexture;
    }

    @Nullable
    public Vector3f getMountOffset() {
        // Copied from the display at construction and not tied to model loading.
        return mountOffset;
    }
}
