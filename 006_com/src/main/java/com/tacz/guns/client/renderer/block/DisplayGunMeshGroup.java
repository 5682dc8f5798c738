/*
 * Hands display-block gun slots to a shared world mesh group, so their geometry is captured once
 * and reused instead of drawn every frame. tryRender is called per slot and decides whether the
 * group takes the slot: it checks the config toggle, overlay, level and item, tracks the slot with
 * ADAPTER, marks it dirty on change and claims it for the current LOD variant. ADAPTER answers the
 * group's queries about validity, placement, light and geometry. Both ADAPTER and tryRender go
 * through snapshot, which caches the resolved appearance per slot in APPEARANCES until the slot's
 * appearance revision or the client resource revision changes.
 */
package com.tacz.guns.client.renderer.block;

import com.github.solnora.simplebedrockmodel.v2.client.mesh.cache.MeshCachePolicy;
import com.github.solnora.simplebedrockmodel.v2.client.mesh.capture.GeometryCollector;
import com.github.solnora.simplebedrockmodel.v2.client.mesh.world.MeshRenderableAdapter;
import com.github.solnora.simplebedrockmodel.v2.client.mesh.world.WorldMeshGroup;
import com.github.solnora.simplebedrockmodel.v2.client.mesh.world.WorldMeshRenderer;
import com.github.solnora.simplebedrockmodel.v2.client.mesh.world.WorldMeshStrategy;
import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.block.entity.DisplayGunSlot;
import com.tacz.guns.block.entity.GunDisplayBlockEntity;
import com.tacz.guns.client.renderer.external.ExternalGunAppearance;
import com.tacz.guns.client.resource.ClientIndexManager;
import com.tacz.guns.config.client.RenderConfig;

import java.time.Duration;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * Keeps display-gun models in the shared static world mesh instead of rendering them every frame.
 */
public class DisplayGunMeshGroup {
    /**
     * Depth offset passed to DisplayItemTransforms for every slot.
     */
    private static final double ITEM_DEPTH = 0.25;
    private static WorldMeshGroup<DisplayGunSlot> group;
    /**
     * Last seen toggle state, so turning the option off clears the group and cache once, on the
     * first call after the switch.
     */
    private static boolean configWasEnabled;
    /**
     * Weak keys let entries for discarded slots disappear; invalid slots are also removed
     * explicitly in isValid.
     */
    private static final Map<DisplayGunSlot, CachedAppearance> APPEARANCES = new WeakHashMap<>();

    private record CachedAppearance(long appearanceRevision, long resourceRevision,
                                    ExternalGunAppearance.Resolution resolution) {}

    private DisplayGunMeshGroup() {
    }

    /**
     * Policy given to the group when it is created: a 300 second duration, 128, and 512 * 1024 *
     * 1024.
     */
    public static final MeshCachePolicy TTL_300 =
            new MeshCachePolicy(Duration.ofSeconds(300), 128, 512L * 1024L * 1024L);

    private static final MeshRenderableAdapter<DisplayGunSlot> ADAPTER = new MeshRenderableAdapter<>() {
        @Override
        public boolean isValid(DisplayGunSlot slot) {
            GunDisplayBlockEntity owner = slot.owner();
            BlockEntity be = owner.getBlockEntity();
            ItemStack stack = owner.getItem(slot.index());
            boolean valid = !be.m_58901_() &&
                    be.m_58904_() == Minecraft.m_91087_().f_91073_ &&
                    !stack.m_41619_()
                    && IGun.getIGunOrNull(stack) != null;
            // An invalid slot also loses its cached appearance, so a later reuse resolves it
            // afresh.
            if (!valid) {
                APPEARANCES.remove(slot);
            }
            return valid;
        }

        @Override
        public boolean isVisible(DisplayGunSlot slot) {
            // A null snapshot means there is currently nothing renderable for this slot.
            return snapshot(slot) != null;
        }

        @Override
        public Vec3 origin(DisplayGunSlot slot) {
            return Vec3.m_82528_(slot.owner().getBlockEntity().m_58899_());
        }

        @Override
        public Matrix4f localTransform(DisplayGunSlot slot) {
            GunDisplayBlockEntity owner = slot.owner();
            int idx = slot.index();
            // Slot positions lie on a side by side grid. Index modulo side*side gives the cell,
            // and its column and row map to centred offsets within (-0.5, 0.5). For side 2 and idx
            // 3: local 3, column 1, row 1, so tx = ty = 1.5 / 2 - 0.5 = 0.25.
            int side = owner.getGridSize();
            int cell = side * side;
            int local = idx % cell;
            double tx = ((double) (local % side) + 0.5) / side - 0.5;
            double ty = ((double) (local / side) + 0.5) / side - 0.5;
            PoseStack pose = new PoseStack();
            DisplayItemTransforms.apply(pose, owner.getSlotFacing(idx), tx, ty, ITEM_DEPTH, owner.getRotation(idx));
            return new Matrix4f(pose.m_85850_().m_252922_());
        }

        @Override
        public int packedLight(DisplayGunSlot slot) {
            GunDisplayBlockEntity owner = slot.owner();
            // Glowing displays use packed light 15, 15; otherwise light is read from the level at
            // the block position.
            if (owner.isDisplayGlowing()) {
                return LightTexture.m_109885_(15, 15);
            }
            BlockEntity be = owner.getBlockEntity();
            return LevelRenderer.m_109541_(be.m_58904_(), be.m_58899_());
        }

        @Override
        public Object geometryKey(DisplayGunSlot slot) {
            ExternalGunAppearance.Snapshot snapshot = snapshot(slot);
            // Without a snapshot the slot itself serves as the key; otherwise the snapshot's key
            // is used, which differs between the near and far variants.
            return snapshot == null ? slot : snapshot.key();
        }

        @Override
        public boolean collectGeometry(DisplayGunSlot slot, GeometryCollector collector) {
            ExternalGunAppearance.Snapshot snapshot = snapshot(slot);
            // Geometry is captured with the FIXED context and without the item-renderer offset.
            return snapshot != null && DisplayGunGeometry.capture(snapshot, ItemDisplayContext.FIXED, collector);
        }
    };

    /** Returns whether the shared manager now owns this slot. */
    public static boolean tryRender(GunDisplayBlockEntity owner, int idx, int combinedOverlay) {
        // With the option off, nothing is claimed. Only the first call after a switch clears the
        // group and APPEARANCES.
        if (!RenderConfig.DISPLAY_GUN_VBO.get()) {
            if (configWasEnabled) {
                if (group != null) {
                    group.clear();
                }
                APPEARANCES.clear();
            }
            configWasEnabled = false;
            return false;
        }
        configWasEnabled = true;
        // Only the default overlay goes through the shared mesh. Any other overlay, a different
        // level or a non-gun stack returns false, leaving the slot to the caller.
        if (combinedOverlay != OverlayTexture.f_118083_) return false;
        if (owner.getBlockEntity().m_58904_() != Minecraft.m_91087_().f_91073_) return false;
        ItemStack stack = owner.getItem(idx);
        if (stack.m_41619_() || IGun.getIGunOrNull(stack) == null) return false;
        DisplayGunSlot slot = owner.getDisplaySlot(idx);
        // snapshot also refreshes APPEARANCES, so cached reflects the resolution made for this
        // call.
        ExternalGunAppearance.Snapshot current = snapshot(slot);
        CachedAppearance cached = APPEARANCES.get(slot);
        if (current == null) {
            // Keep ownership of the slot while its appearance is still being resolved.
            return cached != null && cached.resolution().pending();
        }
        // The group is created lazily on the first claim and is only cleared, never recreated,
        // when the option toggles.
        if (group == null) {
            group = WorldMeshRenderer.createGroup(
                    "tacz:display_guns",
                    WorldMeshStrategy.INSTANCE,
                    Set.of(WorldMeshStrategy.INSTANCE),
                    TTL_300);
        }
        group.track(slot, ADAPTER);
        // A pending change on the slot marks it dirty so the group recaptures its geometry.
        if (slot.consumeChange()) {
            group.markDirty(slot);
        }
        // Claim the currently selected variant, passing the key of the other LOD variant as the previous one.
        ExternalGunAppearance.Snapshot previousSelection = cached.resolution().variants()
                .select(!current.useLod());
        group.claimForWorldDraw(slot, current.key(), previousSelection.key());
        return true;
    }

    /**
     * Returns the slot's appearance snapshot for the configured LOD distance, or null when the block
     * entity is removed or nothing renderable is available.
     */
    @Nullable
    public static ExternalGunAppearance.Snapshot snapshot(DisplayGunSlot slot) {
        GunDisplayBlockEntity owner = slot.owner();
        BlockEntity be = owner.getBlockEntity();
        // A removed block entity yields null without touching the cache.
        if (be.m_58901_()) return null;
        long revision = slot.appearanceRevision();
        long resourceRevision = ClientIndexManager.resourceRevision();
        CachedAppearance cached = APPEARANCES.get(slot);
        // Re-resolves when either revision has moved or the previous resolution was still pending,
        // so a pending result is retried on each call until it settles.
        if (cached == null || cached.appearanceRevision() != revision ||
                cached.resourceRevision() != resourceRevision || cached.resolution().pending()) {
            cached = new CachedAppearance(revision, resourceRevision,
                    ExternalGunAppearance.resolve(owner.getItem(slot.index())));
            APPEARANCES.put(slot, cached);
        }
        ExternalGunAppearance.Variants variants = cached.resolution().variants();
        if (variants == null) return null;
        // When near and far are the same object, no distance check is needed.
        if (variants.near() == variants.far()) return variants.near();
        int renderDistance = RenderConfig.GUN_LOD_RENDER_DISTANCE.get();
        // A configured distance of 0 always selects the far variant. Otherwise the block-to-camera
        // value is compared with the distance squared: for 32, any value of 1024 or more selects
        // far.
        boolean lod = renderDistance == 0 ||
                be.m_58899_().m_203193_(Minecraft.m_91087_().f_91063_.m_109153_().m_90583_()) >= (double) renderDistance * renderDistance;
        return variants.select(lod);
    }
}
