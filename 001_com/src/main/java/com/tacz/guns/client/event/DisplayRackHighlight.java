/*
 * Outlines individual slots of the gun display rack or display case under the crosshair. The
 * extraction handler builds a list of Cell boxes relative to the block origin and stores it on the
 * block outline render state under CELLS. The render handler reads that list back, moves the pose
 * to the block's position relative to the camera and submits one outline per cell. While sneaking,
 * every occupied slot is outlined; otherwise only the aimed slot is.
 */
package com.tacz.guns.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.CompareOp;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.tacz.guns.block.GunDisplayCaseBlock;
import com.tacz.guns.block.GunDisplayCaseSlotHelper;
import com.tacz.guns.block.GunPegboardSlotHelper;
import com.tacz.guns.block.entity.DisplayRackBlockEntity;
import com.tacz.guns.compat.iris.IrisCompat;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.OrderedSubmitNodeCollector;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.BlockOutlineRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;

/**
 * 枪械展示架悬停时的槽位描边。
 *
 * <p>在 {@link LevelExtractionEvents#AFTER_BLOCK_OUTLINE_EXTRACTION} 中提取槽位数据，通过
 * {@link BlockOutlineRenderState#setData} 投递，并在 {@link LevelRenderEvents#BEFORE_BLOCK_OUTLINE} 中绘制。
 */
public final class DisplayRackHighlight {

    /** 展示架单格：局部 AABB + 描边颜色。 */
    private record Cell(AABB box, int color) {
    }

    /**
     * Shared key linking the two handlers; reading it when no data was set gives null, which the
     * render handler checks for.
     */
    private static final RenderStateDataKey<List<Cell>> CELLS =
            RenderStateDataKey.create(() -> "tacz display cells");

    /** 槽位描边材质：基于 lines 管线，忽略深度测试且不写入深度。 */
    private static class Material {
        /**
         * Built when Material is first touched, which happens only inside the render loop once
         * there is at least one cell to draw.
         */
        static final RenderType LINES = create();

        private static RenderType create() {
            // ALWAYS_PASS with depth writes off keeps slot outlines visible through the rack model
            // and the guns it holds.
            RenderPipeline pipeline = RenderPipeline.builder(RenderPipelines.LINES_SNIPPET)
                    .withLocation(Identifier.parse("tacz:pipeline/rack_cell_outline"))
                    .withDepthStencilState(new DepthStencilState(CompareOp.ALWAYS_PASS, false))
                    .withColorTargetState(ColorTargetState.DEFAULT)
                    .build();
            // The pipeline is passed to the Iris compatibility layer before the render type wraps
            // it.
            IrisCompat.assignRackOutlinePipeline(pipeline);
            return RenderType.create("tacz_rack_cell_outline",
                    RenderSetup.builder(pipeline).createRenderSetup());
        }
    }

    public static void register() {
        LevelExtractionEvents.AFTER_BLOCK_OUTLINE_EXTRACTION
                .register((context, target) -> {
                    BlockOutlineRenderState outline = context.levelState().blockOutlineRenderState;
                    // Only real block hits that also have an outline state can carry slot data.
                    if (outline == null || !(target instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) {
                        return;
                    }
                    BlockPos pos = hit.getBlockPos();
                    BlockEntity blockEntity = context.level().getBlockEntity(pos);
                    if (!(blockEntity instanceof DisplayRackBlockEntity rack)) {
                        return;
                    }
                    BlockState rackState = rack.getBlockState();
                    // Cabinet and pegboard racks use different slot helpers for both slot lookup
                    // and slot boxes.
                    boolean cabinet = rackState.getBlock() instanceof GunDisplayCaseBlock;
                    // 展示柜上锁后不写入任何自定义数据，只保留原版方块描边
                    if (cabinet && rackState.getValue(GunDisplayCaseBlock.LOCKED)) {
                        return;
                    }
                    LocalPlayer player = Minecraft.getInstance().player;
                    if (player == null || player.isSpectator()) {
                        return;
                    }

                    // 准星所指的槽位
                    int targetSlot = cabinet
                            ? GunDisplayCaseSlotHelper.getSlot(rackState, pos, hit.getLocation())
                            : GunPegboardSlotHelper.getSlot(rackState, pos, hit.getLocation());

                    List<Cell> cells = new ArrayList<>();
                    for (int i = 0; i < rack.slotCount(); i++) {
                        boolean occupied = !rack.getItem(i).isEmpty();
                        // Example: with slots 0 and 2 filled, sneaking outlines 0 and 2 wherever
                        // the player aims; not sneaking outlines only the aimed slot, even if it
                        // is empty.
                        boolean show = player.isShiftKeyDown() ? occupied : i == targetSlot;
                        if (!show) {
                            continue;
                        }
                        // 以方块原点为基准的槽位 AABB
                        AABB slotBox = cabinet
                                ? GunDisplayCaseSlotHelper.getSlotAabb(rackState, BlockPos.ZERO, i)
                                : GunPegboardSlotHelper.getSlotAabb(rackState, BlockPos.ZERO, i);
                        // Occupied slots get one color and empty slots another, so an empty aimed
                        // slot looks different from a filled one.
                        cells.add(new Cell(slotBox, occupied ? 0xFFFF4444 : 0xFFFFFF00));
                    }
                    // The list is stored even when empty; the render side skips an empty list, so
                    // nothing extra is drawn.
                    outline.setData(CELLS, List.copyOf(cells));
                });

        // 在原版方块描边之前绘制槽位描边，原版描边照常渲染
        LevelRenderEvents.BEFORE_BLOCK_OUTLINE.register((context, outline) -> {
            List<Cell> cells = outline.getData(CELLS);
            if (cells != null && !cells.isEmpty()) {
                PoseStack pose = context.poseStack();
                Vec3 camera = context.levelState().cameraRenderState.pos;
                BlockPos pos = outline.pos();
                pose.pushPose();
                // Cell boxes were built at BlockPos.ZERO, so translating by block position minus
                // camera position places them in camera-relative space.
                pose.translate(pos.getX() - camera.x, pos.getY() - camera.y, pos.getZ() - camera.z);
                OrderedSubmitNodeCollector out = context.submitNodeCollector().order(1);
                for (Cell cell : cells) {
                    out.submitShapeOutline(pose, Shapes.create(cell.box), Material.LINES,
                            cell.color, 1.0f, false);
                }
                // Pop restores the pose so later outline rendering is not offset by this block's
                // translation.
                pose.popPose();
            }
            return true;
        });
    }
}
