/*
 * Base for refit options. It holds the checked display, a translatable name and a memoized model
 * loader. The first getModel or warmUp call loads the model once through the attachment index and
 * copies the display's scope, lens and sight settings onto it. Later calls reuse that result,
 * including a null from a failed load. warmUp hands the load to the asset executor at most once
 * per instance.
 */
package com.tacz.guns.client.resource.index;

import com.google.common.base.Preconditions;
import com.google.common.base.Suppliers;
import com.tacz.guns.GunMod;
import com.tacz.guns.client.model.BedrockAttachmentModel;
import com.tacz.guns.client.resource.ClientAssetLoadDispatcher;
import com.tacz.guns.client.resource.pojo.display.attachment.AttachmentDisplay;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

public abstract class RefitOptionModel {
    protected final AttachmentDisplay display;
    private final Component name;
    private final Supplier<BedrockAttachmentModel> model;
    private final AtomicBoolean warmUpRequested = new AtomicBoolean();

    protected RefitOptionModel(String name, AttachmentDisplay display) {
        Preconditions.checkArgument(display != null, "Missing refit option display");
        this.display = display;
        // A null name becomes an empty component, so getName never returns null.
        this.name = name == null ? Component.empty() : Component.translatable(name);
        // Suppliers.memoize runs the loader at most once even if the executor and a render-time
        // getModel race, so the model is configured and any failure is logged only once.
        this.model = Suppliers.memoize(() -> {
            try {
                BedrockAttachmentModel loaded = ClientAttachmentIndex.getOrLoadAttachmentModel(display.getModel());
                if (loaded != null) {
                    loaded.setIsScope(display.isScope());
                    loaded.setScopeLens(display.getScopeLens());
                    loaded.setIsSight(display.isSight());
                }
                return loaded;
            } catch (RuntimeException e) {
                GunMod.LOGGER.warn("Failed to load refit option model {}", display.getModel(), e);
                return null;
            }
        });
    }

    public Component getName() {
        return name;
    }

    @Nullable
    public BedrockAttachmentModel getModel() {
        return model.get();
    }

    @Nullable
    public Identifier getModelTexture() {
        return display.getTexture();
    }

    @Nullable
    public Vector3f getMountOffset() {
        return display.getMountOffset();
    }

    public void warmUp() {
        // compareAndSet lets only the first caller submit the load; later calls do nothing, even
        // if the load has not finished yet.
        if (warmUpRequested.compareAndSet(false, true)) {
            ClientAssetLoadDispatcher.executor().execute(model::get);
        }
    }
}
