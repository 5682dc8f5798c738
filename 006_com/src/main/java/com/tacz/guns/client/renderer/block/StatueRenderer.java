package com.tacz.guns.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.tacz.guns.block.TargetBlock;
import com.tacz.guns.block.entity.StatueBlockEntity;
import com.tacz.guns.client.model.bedrock.BedrockModel;
import com.tacz.guns.client.resource.InternalAssetLoader;
import com.tacz.guns.config.client.RenderConfig;
import com.tacz.guns.util.time.GunTime;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class StatueRenderer implements BlockEntityRenderer<StatueBlockEntity> {

    public StatueRenderer(BlockEntityRendererProvider.Context context) {
    }

    public static Optional<BedrockModel> getModel() {
        return InternalAssetLoader.getBedrockModel(InternalAssetLoader.STATUE_MODEL_LOCATION);
    }

    @Override
    public void m_6922_(StatueBlockEntity block_entity, float partialTicks, PoseStack matrixStack, MultiBufferSource bufferIn, int combinedLightIn, int combinedOverlayIn) {

        // Nothing is drawn until the statue model has loaded, or when the block entity has no
        // level.
        getModel().ifPresent(model -> {
            Level world = block_entity.m_58904_();
            if(world == null) {
                return;
            }

            matrixStack.m_85836_();
            BlockState state = block_entity.m_58900_();
            Direction direction = state.m_61143_(TargetBlock.FACING);
            // Lifts the origin to 1.5, so the model is placed one block above the base block.
            matrixStack.m_85837_(0.5, 1.5, 0.5);
            // Adding 2 turns the model 180 degrees from the facing: facing index 0 gives 180
            // degrees.
            matrixStack.m_252781_(Axis.f_252392_.m_252977_((direction.m_122416_() + 2) % 4 * 90));
            matrixStack.m_252781_(Axis.f_252393_.m_252977_(180f));

            RenderType renderType;
            // The config switch picks a translucent or a cutout render type on the same texture.
            if(RenderConfig.BLOCK_ENTITY_TRANSLUCENT.get()) {
                renderType = RenderType.m_110473_(getTextureLocation());
            } else {
                renderType = RenderType.m_110452_(getTextureLocation());
            }
            model.render(matrixStack, ItemDisplayContext.NONE, renderType, combinedLightIn, combinedOverlayIn);

            // From here on, positions are in the model's half-scaled space, which holds the gun in
            // front of the statue.
            matrixStack.m_85841_(0.5f, 0.5f, 0.5f);
            matrixStack.m_85837_(0, -0.875, -1.2);
            matrixStack.m_252781_(Axis.f_252403_.m_252977_(180));
            // Bobs up and down by 0.1 with a period of about 3.14 seconds; the value comes from
            // wall time, not from game ticks.
            double m = Math.sin(GunTime.nowMillis() / 500d) * 0.1;
            matrixStack.m_85837_(0, m, 0);

            ItemStack itemStack = block_entity.getGunItem();
            // The gun is always drawn full-bright with no overlay.
            Minecraft.m_91087_().m_91291_().m_269128_(itemStack, ItemDisplayContext.FIXED, LightTexture.m_109885_(15, 15), OverlayTexture.f_118083_, matrixStack, bufferIn, world, 0);

            matrixStack.m_85849_();
        });
    }

    public static ResourceLocation getTextureLocation() {
        return InternalAssetLoader.STATUE_TEXTURE_LOCATION;
    }

    @Override
    public int m_142163_() {
        return RenderConfig.TARGET_RENDER_DISTANCE.get();
    }

    @Override
    public boolean m_5932_(StatueBlockEntity blockEntity) {
        // Drawn even when the block is off screen, since the statue extends above its block.
        return true;
    }

    @Override
    public boolean m_142756_(StatueBlockEntity pBlockEntity, Vec3 pCameraPos) {
        // The distance is taken from the block above, at the height where the statue is drawn.
        return Vec3.m_82512_(pBlockEntity.m_58899_().m_7494_()).m_82509_(pCameraPos, this.m_142163_());
    }
}
