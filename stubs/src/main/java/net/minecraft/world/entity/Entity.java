// Stand-in for Minecraft's Entity: an id, a level, a position and a look direction.
package net.minecraft.world.entity;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Entities have no synced data here, since defineSynchedData's builder is thrown away. Every
 * entity has a 0.6 by 1.8 box with its eyes at 90 % of its height, where Minecraft takes size and
 * eye height from the entity type. pick ignores hitFluids and casts from the current eye position,
 * and getViewVector ignores partialTick, while Minecraft interpolates both.
 * isPassengerOfSameVehicle and isSpectator are always false, tick only records the old position
 * and counts ticks, and saveWithoutId writes only the position before the subclass data, where
 * Minecraft's also writes motion, rotation, UUID and more.
 */
public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private int id = NEXT_ID.getAndIncrement();
    private final EntityType<?> type;
    protected Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private boolean removed;
    private boolean shiftKeyDown;
    public int tickCount;
    public int invulnerableTime;
    /** The position at the start of the current tick. */
    public double xOld;
    public double yOld;
    public double zOld;
    private final RandomSource random = RandomSource.create();
    private boolean sprinting;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        defineSynchedData(new net.minecraft.network.syncher.SynchedEntityData.Builder());
    }

    protected abstract void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(ValueInput input);

    protected abstract void addAdditionalSaveData(ValueOutput output);

    public abstract boolean hurtServer(ServerLevel level, net.minecraft.world.damagesource.DamageSource source, float amount);

    public EntityType<?> getType() {
        return type;
    }

    public void setInvulnerableTime(int invulnerableTime) {
        this.invulnerableTime = invulnerableTime;
    }

    public int getId() {
        return id;
    }

    /** The network id; a client's copy of an entity takes the server's. */
    public void setId(int id) {
        this.id = id;
    }

    public net.minecraft.world.damagesource.DamageSources damageSources() {
        return level.damageSources();
    }

    public Level level() {
        return level;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public float getBbWidth() {
        return 0.6F;
    }

    public float getBbHeight() {
        return 1.8F;
    }

    public float getEyeHeight() {
        return getBbHeight() * 0.9F;
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, y + getEyeHeight(), z);
    }

    /** The eye position between last tick's and this one's. */
    public Vec3 getEyePosition(float partialTick) {
        return new Vec3(xOld + (x - xOld) * partialTick, yOld + (y - yOld) * partialTick + getEyeHeight(),
                zOld + (z - zOld) * partialTick);
    }

    /** Riding in the same vehicle (nothing rides anything here). */
    public boolean isPassengerOfSameVehicle(Entity other) {
        return false;
    }

    public AABB getBoundingBox() {
        double w = getBbWidth() / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + getBbHeight(), z + w);
    }

    /** The look vector from the pitch (xRot) and yaw (yRot), in degrees. */
    public Vec3 getViewVector(float partialTick) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double horizontal = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * horizontal, -Math.sin(pitch), Math.cos(yaw) * horizontal);
    }

    /** What the entity looks at within the distance: the first block along its view (fluids are not modelled). */
    public net.minecraft.world.phys.HitResult pick(double hitDistance, float partialTicks, boolean hitFluids) {
        Vec3 eye = getEyePosition();
        return level.clip(new net.minecraft.world.level.ClipContext(eye, eye.add(getViewVector(partialTicks).scale(hitDistance)),
                net.minecraft.world.level.ClipContext.Block.OUTLINE, net.minecraft.world.level.ClipContext.Fluid.NONE, net.minecraft.world.phys.shapes.CollisionContext.empty()));
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 point) {
        return distanceToSqr(point.x, point.y, point.z);
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        removed = true;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isPickable() {
        return isAlive();
    }

    public void tick() {
        xOld = x;
        yOld = y;
        zOld = z;
        tickCount++;
    }

    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    private boolean invisible;

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public RandomSource getRandom() {
        return random;
    }

    public double getEyeY() {
        return y + getEyeHeight();
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        return spawnAtLocation(level, stack, 0.0F);
    }

    /** Drops the stack as an item entity at this entity's feet, lifted by yOffset; null when the stack is empty. */
    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack, float yOffset) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity item = new ItemEntity(level, x, y + yOffset, z, stack);
        level.addFreshEntity(item);
        return item;
    }

    /** Writes the entity's state (its position, then its kind's own data) without its type id. */
    public void saveWithoutId(ValueOutput output) {
        output.store("Pos", Codec.DOUBLE.listOf(), List.of(x, y, z));
        addAdditionalSaveData(output);
    }

    public void load(ValueInput input) {
        input.read("Pos", Codec.DOUBLE.listOf()).filter(pos -> pos.size() == 3).ifPresent(pos -> setPos(pos.get(0), pos.get(1), pos.get(2)));
        readAdditionalSaveData(input);
    }
}
