// Stand-in for Minecraft's GameRenderer: sets up the camera of a frame, extracts the level into the
// frame's render state and hands it to the level renderer. Nothing is drawn on screen.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.fog.FogRenderer;
import net.minecraft.client.renderer.state.GameRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.world.entity.Entity;

public class GameRenderer {
    public static final float FOV = 70.0F;
    private final Camera mainCamera = new Camera();
    private final FeatureRenderDispatcher featureRenderDispatcher = new FeatureRenderDispatcher();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final CachedPerspectiveProjectionMatrixBuffer levelProjectionMatrixBuffer =
            new CachedPerspectiveProjectionMatrixBuffer("level", 0.05F, 1000.0F);
    private final Projection hudProjection = new Projection();
    private final FogRenderer fogRenderer = new FogRenderer();
    private final net.minecraft.client.gui.render.GuiRenderer guiRenderer = new net.minecraft.client.gui.render.GuiRenderer();
    private GameRenderState gameRenderState = new GameRenderState();

    public Camera mainCamera() {
        return mainCamera;
    }

    public GameRenderState gameRenderState() {
        return gameRenderState;
    }

    /** What draws the GUI: the HUD and screens. */
    public net.minecraft.client.gui.render.GuiRenderer guiRenderer() {
        return guiRenderer;
    }

    public FeatureRenderDispatcher featureRenderDispatcher() {
        return featureRenderDispatcher;
    }

    public EntityRenderDispatcher entityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    /** One frame: camera at the camera entity's eye, the level extracted, then the level rendered. */
    public void render(Minecraft minecraft) {
        Entity camera = minecraft.getCameraEntity();
        if (minecraft.level == null || camera == null) {
            return;
        }
        mainCamera.setup(camera.getEyePosition(), camera.getYRot(), camera.getXRot());
        // The camera angles after the mods' camera listeners (their camera mixin posts them in the
        // game; the host in its place).
        float[] angles = host.GameHost.cameraAngles(mainCamera, camera.getYRot(), camera.getXRot());
        mainCamera.setup(camera.getEyePosition(), angles[0], angles[1]);
        float fov = getFov(mainCamera, 1.0F, true);
        gameRenderState = new GameRenderState();
        LevelRenderState level = gameRenderState.levelRenderState;
        level.cameraRenderState.initialized = true;
        level.cameraRenderState.pos = mainCamera.position();
        level.cameraRenderState.orientation.set(mainCamera.rotation());
        level.cameraRenderState.viewRotationMatrix.rotation(new org.joml.Quaternionf(mainCamera.rotation()).conjugate());
        int width = minecraft.getWindow().getWidth();
        int height = minecraft.getWindow().getHeight();
        com.mojang.blaze3d.systems.RenderSystem.setProjectionMatrix(levelProjectionMatrixBuffer.getBuffer(width, height, fov));
        level.cameraRenderState.projectionMatrix.setPerspective((float) Math.toRadians(fov), (float) width / height, 0.05F, 1000.0F);
        for (Entity entity : minecraft.level.getAllEntities()) {
            EntityRenderState state = entityRenderDispatcher.extractEntity(entity, 1.0F);
            level.entityRenderStates.add(state);
        }
        // The crosshair's block gets the outline; the mods see it once extracted.
        if (minecraft.hitResult instanceof net.minecraft.world.phys.BlockHitResult hit
                && hit.getType() == net.minecraft.world.phys.HitResult.Type.BLOCK && !minecraft.level.getBlockState(hit.getBlockPos()).isAir()) {
            level.blockOutlineRenderState = new net.minecraft.client.renderer.state.level.BlockOutlineRenderState(hit.getBlockPos());
        }
        net.minecraft.client.multiplayer.ClientLevel clientLevel = minecraft.level;
        net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionEvents.AFTER_BLOCK_OUTLINE_EXTRACTION.invoker()
                .afterBlockOutlineExtraction(new net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionContext() {
                    @Override
                    public net.minecraft.client.multiplayer.ClientLevel level() {
                        return clientLevel;
                    }

                    @Override
                    public LevelRenderState levelState() {
                        return level;
                    }
                }, minecraft.hitResult);
        minecraft.levelRenderer.renderLevel(level);
        // In first person, the hand's item: resolved from its item model and submitted (the hand is
        // drawn after the level).
        if (minecraft.options.getCameraType().isFirstPerson() && camera instanceof net.minecraft.world.entity.LivingEntity holder) {
            renderItemInHand(minecraft, holder, 1.0F);
        }
    }

    /** The frame's field of view, after the mods' listeners (their mixin posts them in the game; the host in its place). */
    public float getFov(Camera camera, float partialTick, boolean useFovSetting) {
        return host.GameHost.fov(camera, FOV);
    }

    /**
     * The hand's item, in its own pose stack: the view bobbing (which the mods' mixin may skip), the
     * mods' hand listeners (posted by their mixin in the game, by the host in its place), then the
     * item resolved from its item model and submitted.
     */
    private void renderItemInHand(Minecraft minecraft, net.minecraft.world.entity.LivingEntity holder, float partialTick) {
        com.mojang.blaze3d.vertex.PoseStack poseStack = new com.mojang.blaze3d.vertex.PoseStack();
        if (host.GameHost.bobsView()) {
            bobView(poseStack, partialTick);
        }
        host.GameHost.beforeHands(poseStack);
        net.minecraft.client.renderer.item.ItemStackRenderState item = new net.minecraft.client.renderer.item.ItemStackRenderState();
        minecraft.getItemModelResolver().updateForTopItem(item, holder.getMainHandItem(),
                net.minecraft.world.item.ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, minecraft.level, holder, holder.getId());
        item.submit(poseStack, new SubmitNodeStorage(), net.minecraft.util.LightCoordsUtil.FULL_BRIGHT,
                net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, 0);
    }

    /** The walk's sway of the view; the stand-in player takes no steps, so it does not sway. */
    private void bobView(com.mojang.blaze3d.vertex.PoseStack poseStack, float partialTick) {
    }
}
