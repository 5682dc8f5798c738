/*
 * Combines a primary pack with overlay packs and may also own one archive handle. If that handle
 * is present, closing it takes the place of closing the member resources.
 */
package com.tacz.guns.resource;

import com.mojang.logging.LogUtils;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.packs.CompositePackResources;
import net.minecraft.server.packs.PackResources;

import org.slf4j.Logger;

public final class OverlayPackResources extends CompositePackResources {
    private static final Logger LOGGER = LogUtils.getLogger();
    @Nullable
    private final AutoCloseable archive;

    public OverlayPackResources(PackResources primary, List<PackResources> overlays,
            @Nullable AutoCloseable archive) {
        super(primary, overlays);
        this.archive = archive;
    }

    /**
     * An error while closing the archive is logged with the pack id rather than thrown.
     */
    @Override
    public void close() {
        // Zip-backed packs close the shared file system instead of the individual resources
        if (this.archive != null) {
            try {
                this.archive.close();
            } catch (Exception exception) {
                LOGGER.error("Failed to close gun pack archive {}", packId(), exception);
            }
        } else {
            super.close();
        }
    }
}
