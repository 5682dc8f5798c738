package com.tacz.guns.client.render.scope;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;

/**
 * Remembers the matrices uploaded to projection buffers.
 */
public final class ScopeProjection {
    /**
     * Weak keys let an entry go once its slice is unreferenced; each slice keeps one matrix,
     * overwritten on every upload.
     */
    private static final Map<GpuBufferSlice, Matrix4f> MIRRORS = new WeakHashMap<>();

    private ScopeProjection() {
    }

    /** The last matrix each projection cache built, until its next getBuffer pairs it with a slice. */
    private static final Map<Object, Matrix4f> LAST = new WeakHashMap<>();

    public static void mirrored(Object owner, Matrix4fc matrix) {
        LAST.computeIfAbsent(owner, ignored -> new Matrix4f()).set(matrix);
    }

    @Nullable
    public static Matrix4fc lastOf(Object owner) {
        return LAST.get(owner);
    }

    public static void uploaded(GpuBufferSlice slice, Matrix4fc matrix) {
        MIRRORS.computeIfAbsent(slice, ignored -> new Matrix4f()).set(matrix);
    }

    @Nullable
    public static Matrix4fc current() {
        // Null if the active projection buffer never passed through uploaded.
        return MIRRORS.get(RenderSystem.getProjectionMatrixBuffer());
    }
}
