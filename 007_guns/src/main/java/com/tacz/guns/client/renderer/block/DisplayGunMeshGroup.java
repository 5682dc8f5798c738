/*
 * Lets gun display blocks draw their guns through a cached world mesh group instead of per-frame
 * block entity rendering. The case and pegboard renderers first call movingDisplay to get an
 * optional carrier pose, then call tryRender for each slot. tryRender creates the shared group on
 * first use, registers the slot with ADAPTER, stores or clears its moving pose, and marks it dirty
 * on change. The group later calls back into ADAPTER, which reads the same static maps to place,
 * light and capture each slot. snapshot caches appearance resolution per slot and refreshes it
 * when a revision changes or resolution is still pending.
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
import com.tacz.guns.compat.sable.SableCompat;
import com.tacz.guns.config.client.RenderConfig;

import java.time.Duration;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * 将陈列柜、挂枪板上的枪械纳入 {@link WorldMeshGroup}，以缓存的网格代替逐帧 BER 渲染。
 *
 * <p>静止展示直接参与世界网格绘制；移动载体上的展示件额外记录其瞬时 pose。
 */
public class DisplayGunMeshGroup {
    /** 物品沿槽位表面法线的深度偏移。 */
    private static final double ITEM_DEPTH = 0.25;
    /**
     * Created on the first successful tryRender and shared by every display slot; it is cleared,
     * not discarded, when the VBO option is turned off.
     */
    private static WorldMeshGroup<DisplayGunSlot> group;
    /**
     * Remembers whether the VBO option was on at the last tryRender, so turning it off clears the
     * group and both maps once rather than every frame.
     */
    private static boolean configWasEnabled;
    /** slot 级外观解析缓存（含已选变体），按外观与资源版本失效。 */
    private static final Map<DisplayGunSlot, CachedAppearance> APPEARANCES = new WeakHashMap<>();
    /** 载体给 BER 的瞬时 pose；静止时不存在。 */
    private static final Map<DisplayGunSlot, MovingDisplay> MOVING_DISPLAYS = new WeakHashMap<>();

    /** 300 秒 TTL，最多 128 项、512 MiB。 */
    public static final MeshCachePolicy TTL_300 =
            new MeshCachePolicy(Duration.ofSeconds(300), 128, 512L * 1024 * 1024);

    private DisplayGunMeshGroup() {
    }

    /**
     * Pairs a resolution with the two revisions it was made from, so snapshot can tell when it has
     * gone stale.
     */
    public record CachedAppearance(long appearanceRevision, long resourceRevision,
                                   ExternalGunAppearance.Resolution resolution) {
    }

    /**
     * Carrier pose plus the light to use while the display moves; tryRender compares these records
     * with Objects.equals to detect a pose change.
     */
    public record MovingDisplay(SableCompat.BlockRenderPose pose, int packedLight) {
    }

    /** 方块实体位于移动载体上且启用 VBO 时，返回其瞬时 pose，否则返回 null。 */
    @Nullable
    public static MovingDisplay movingDisplay(BlockEntity blockEntity, float partialTicks,
                                              int packedLight, int packedOverlay) {
        // Returns null when VBO is off or the draw carries a non-default overlay, which are the
        // same cases in which tryRender declines, so no pose is stored for a draw the BER will
        // handle.
        if (!RenderConfig.DISPLAY_GUN_VBO.get() || packedOverlay != OverlayTexture.NO_OVERLAY) {
            return null;
        }
        SableCompat.BlockRenderPose pose = SableCompat.blockRenderPose(blockEntity, partialTicks);
        return pose == null ? null : new MovingDisplay(pose, packedLight);
    }

    /**
     * Callbacks the mesh group uses to query each tracked slot; every method reads the live block
     * entity and the static maps, so its answers follow the latest tryRender.
     */
    private static final MeshRenderableAdapter<DisplayGunSlot> ADAPTER = new MeshRenderableAdapter<>() {
        @Override
        public boolean isValid(DisplayGunSlot slot) {
            GunDisplayBlockEntity owner = slot.owner();
            BlockEntity be = owner.getBlockEntity();
            ItemStack stack = owner.getItem(slot.index());
            // A slot stays tracked only while its block entity is not removed, is in the client's
            // current level, and holds a gun item; otherwise its cached appearance and pose are
            // dropped here.
            boolean valid = !be.isRemoved() && be.getLevel() == Minecraft.getInstance().level
                    && !stack.isEmpty() && IGun.getIGunOrNull(stack) != null;
            if (!valid) {
                APPEARANCES.remove(slot);
                MOVING_DISPLAYS.remove(slot);
            }
            return valid;
        }

        @Override
        public boolean isVisible(DisplayGunSlot slot) {
            // Invisible while the block entity is removed or its appearance cannot be resolved.
            return snapshot(slot) != null;
        }

        @Override
        public net.minecraft.world.phys.Vec3 origin(DisplayGunSlot slot) {
            MovingDisplay moving = MOVING_DISPLAYS.get(slot);
            // The world origin is the block's lower corner for a stationary display, or the
            // carrier's interpolated origin when it moves.
            return moving == null ? net.minecraft.world.phys.Vec3.atLowerCornerOf(slot.owner().getBlockEntity().getBlockPos())
                    : moving.pose().origin();
        }

        @Override
        public Matrix4f localTransform(DisplayGunSlot slot) {
            GunDisplayBlockEntity owner = slot.owner();
            int index = slot.index();
            int gridSize = owner.getGridSize();
            // Maps a slot index to its grid cell, and the modulo folds indices beyond one face
            // onto the same grid. With gridSize 4 and index 21, the cell is 5, col 1 and row 1, so
            // both offsets are 1.5/4 - 0.5 = -0.125 from the face centre.
            int cellIndex = index % (gridSize * gridSize);
            int col = cellIndex % gridSize;
            int row = cellIndex / gridSize;
            double offsetX = (col + 0.5) / gridSize - 0.5;
            double offsetY = (row + 0.5) / gridSize - 0.5;
            PoseStack pose = new PoseStack();
            DisplayItemTransforms.apply(pose, owner.getSlotFacing(index), offsetX, offsetY, ITEM_DEPTH, owner.getRotation(index));
            Matrix4f local = new Matrix4f(pose.last().pose());
            MovingDisplay moving = MOVING_DISPLAYS.get(slot);
            // mulLocal left-multiplies, so the carrier's rotation and scale are applied after the
            // slot's own placement transform.
            return moving == null ? local : local.mulLocal(moving.pose().rotationAndScale());
        }

        @Override
        public int packedLight(DisplayGunSlot slot) {
            GunDisplayBlockEntity owner = slot.owner();
            if (owner.isDisplayGlowing()) {
                // 发光展示件始终满亮度。
                return LightTexture.pack(15, 15);
            }
            // Moving displays use the light passed into movingDisplay instead of sampling the
            // level at the block position.
            MovingDisplay moving = MOVING_DISPLAYS.get(slot);
            if (moving != null) {
                return moving.packedLight();
            }
            BlockEntity be = owner.getBlockEntity();
            return LevelRenderer.getLightColor(be.getLevel(), be.getBlockPos());
        }

        @Override
        public Object geometryKey(DisplayGunSlot slot) {
            ExternalGunAppearance.Snapshot appearance = snapshot(slot);
            // A slot with no appearance uses itself as the geometry key, so it gets a key of its
            // own.
            return appearance == null ? slot : appearance.key();
        }

        @Override
        public boolean collectGeometry(DisplayGunSlot slot, GeometryCollector collector) {
            ExternalGunAppearance.Snapshot appearance = snapshot(slot);
            // Reports failure when there is no appearance or the capture fails; geometry is
            // captured in the FIXED context, as the BER path renders.
            return appearance != null
                    && DisplayGunGeometry.capture(appearance, ItemDisplayContext.FIXED, collector);
        }
    };

    /** 若已登记 VBO，返回 true 且绕过 BER，否则 false 由调用方渲染。 */
    static boolean tryRender(GunDisplayBlockEntity owner, int slotIndex, int packedOverlay,
                             @Nullable MovingDisplay moving) {
        // With VBO off, the first call after it was on clears the group and both maps, and the
        // caller always falls back to the BER.
        if (!RenderConfig.DISPLAY_GUN_VBO.get()) {
            if (configWasEnabled) {
                if (group != null) {
                    group.clear();
                }
                APPEARANCES.clear();
                MOVING_DISPLAYS.clear();
            }
            configWasEnabled = false;
            return false;
        }
        configWasEnabled = true;
        // Overlay-tinted draws and block entities from another level fall back to the BER.
        if (packedOverlay != OverlayTexture.NO_OVERLAY
                || owner.getBlockEntity().getLevel() != Minecraft.getInstance().level) {
            return false;
        }
        ItemStack stack = owner.getItem(slotIndex);
        if (stack.isEmpty() || IGun.getIGunOrNull(stack) == null) {
            return false;
        }
        DisplayGunSlot slot = owner.getDisplaySlot(slotIndex);
        // snapshot must run before APPEARANCES is read, because it inserts or refreshes the slot's
        // entry; this is why cached is non-null whenever appearance is.
        ExternalGunAppearance.Snapshot appearance = snapshot(slot, moving);
        CachedAppearance cached = APPEARANCES.get(slot);
        // 外观尚在解析中时跳过 BER 渲染，否则交回调用方渲染。
        if (appearance == null) {
            return cached != null && cached.resolution().pending();
        }

        // Created on first use with the shared strategy and the 300-second cache policy.
        if (group == null) {
            group = WorldMeshRenderer.createGroup("tacz:display_guns",
                    WorldMeshStrategy.INSTANCE, Set.of(WorldMeshStrategy.INSTANCE), TTL_300);
        }
        // Runs each time the slot is offered; the group is marked dirty below only when the slot
        // reports a change or its carrier pose changed.
        group.track(slot, ADAPTER);
        // A pose appearing, disappearing or changing all count as a change, and the map is updated
        // so ADAPTER reads the new pose.
        boolean movingChanged = !Objects.equals(MOVING_DISPLAYS.get(slot), moving);
        if (movingChanged) {
            if (moving == null) {
                MOVING_DISPLAYS.remove(slot);
            } else {
                MOVING_DISPLAYS.put(slot, moving);
            }
        }
        if (slot.consumeChange() || movingChanged) {
            group.markDirty(slot);
        }
        // Picks the variant for the opposite LOD choice; its key is passed together with the
        // current key when claiming the slot for world drawing.
        ExternalGunAppearance.Snapshot oldAppearance = cached.resolution().variants().select(!appearance.useLod());
        group.claimForWorldDraw(slot, appearance.key(), oldAppearance.key());
        // True tells the caller that the mesh group draws this slot.
        return true;
    }

    /**
     * Uses the stored moving pose, just as the ADAPTER callbacks do.
     */
    public static ExternalGunAppearance.Snapshot snapshot(DisplayGunSlot slot) {
        return snapshot(slot, MOVING_DISPLAYS.get(slot));
    }

    private static ExternalGunAppearance.Snapshot snapshot(DisplayGunSlot slot,
                                                            @Nullable MovingDisplay moving) {
        GunDisplayBlockEntity owner = slot.owner();
        BlockEntity be = owner.getBlockEntity();
        // Removed block entities get no snapshot and no cache refresh.
        if (be.isRemoved()) {
            return null;
        }
        long appearanceRevision = slot.appearanceRevision();
        long resourceRevision = ClientIndexManager.resourceRevision();
        CachedAppearance cached = APPEARANCES.get(slot);
        // Re-resolves when nothing is cached, when either revision changed, or when the previous
        // resolution was still pending, so a pending result is retried on every call until it
        // settles.
        if (cached == null || cached.appearanceRevision() != appearanceRevision
                || cached.resourceRevision() != resourceRevision || cached.resolution().pending()) {
            cached = new CachedAppearance(appearanceRevision, resourceRevision,
                    ExternalGunAppearance.resolve(owner.getItem(slot.index())));
            APPEARANCES.put(slot, cached);
        }
        ExternalGunAppearance.Variants variants = cached.resolution().variants();
        // No variants means the item could not be resolved; callers treat null as not renderable.
        if (variants == null) {
            return null;
        }
        // When near and far are the same instance there is no LOD, so the camera distance is not
        // needed.
        if (variants.near() == variants.far()) {
            return variants.near();
        }
        int range = RenderConfig.GUN_LOD_RENDER_DISTANCE.get();
        Vec3 camera = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        double distanceSq = moving == null ? be.getBlockPos().distToCenterSqr(camera)
                : moving.pose().center().distanceToSqr(camera);
        // A range of 0 forces the LOD variant everywhere. Otherwise the squared distances are
        // compared: with range 32, LOD starts at a squared distance of 1024, which is 32 blocks
        // from the block centre or the carrier centre.
        boolean useLod = range == 0 || distanceSq >= (double) range * range;
        return variants.select(useLod);
    }
}
