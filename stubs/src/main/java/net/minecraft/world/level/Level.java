// Stand-in for Minecraft's Level: the blocks, block entities and entities of one world, held in
// maps, with the neighbour updates that blocks rely on.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public abstract class Level implements LevelAccessor {
    /**
     * Fixed bounds here, whereas the game takes a level's height range from its dimension type.
     */
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 320;

    public net.minecraft.core.RegistryAccess registryAccess() {
        return REGISTRIES;
    }
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    /**
     * Seeded with a fixed 0, so runs repeat the same rolls, unlike the game's levels.
     */
    private final RandomSource random = RandomSource.create(0L);
    /** The registries this level's content is read against: the stand-in's built-in ones. */
    private static final net.minecraft.core.RegistryAccess REGISTRIES = new net.minecraft.core.RegistryAccess() {
    };
    private final boolean clientSide;
    protected long gameTime;

    protected Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    @Override
    public boolean isClientSide() {
        return clientSide;
    }

    public RandomSource getRandom() {
        return random;
    }

    public net.minecraft.world.damagesource.DamageSources damageSources() {
        return new net.minecraft.world.damagesource.DamageSources();
    }

    public long getGameTime() {
        return gameTime;
    }

    public void tick() {
        gameTime++;
        List.copyOf(entities).forEach(Entity::tick);
        entities.removeIf(Entity::isRemoved);
    }

    private final net.minecraft.world.level.border.WorldBorder worldBorder = new net.minecraft.world.level.border.WorldBorder();

    public net.minecraft.world.level.border.WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < MIN_Y || pos.getY() >= MAX_Y;
    }

    @Override
    public boolean hasChunkAt(BlockPos pos) {
        // Every position inside the build height counts as loaded, since no chunks exist here.
        return !isOutsideBuildHeight(pos);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /**
     * Sets the state; a new block gets its block entity and onPlace, and the six neighbours
     * update their shape against it.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) {
            return false;
        }
        BlockState old = getBlockState(pos);
        if (old.equals(state)) {
            return false;
        }
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        if (!old.is(state.getBlock())) {
            BlockEntity removed = blockEntities.remove(pos);
            if (removed != null) {
                removed.preRemoveSideEffects(pos, old);
                removed.setRemoved();
            }
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntity created = entityBlock.newBlockEntity(pos, state);
                if (created != null) {
                    created.setLevel(this);
                    blockEntities.put(pos, created);
                }
            }
        } else if (getBlockEntity(pos) != null) {
            getBlockEntity(pos).setBlockState(state);
        }
        state.getBlock().onPlace(state, this, pos, old, false);
        // Neighbours reshape on every change whatever the flags, and no neighborChanged is sent,
        // unlike the game, where the flags decide these updates.
        for (Direction direction : Direction.values()) {
            BlockPos neighborPos = pos.relative(direction);
            BlockState neighbor = getBlockState(neighborPos);
            if (!neighbor.isAir()) {
                BlockState updated = BlockBehaviour.Calls.updateShape(neighbor, this, neighborPos,
                        direction.getOpposite(), pos, state);
                if (!updated.equals(neighbor)) {
                    setBlock(neighborPos, updated, flags);
                }
            }
        }
        return true;
    }

    /**
     * Breaks the block: on the server its drops (getDrops, which may read the block entity) fall as
     * item entities at its centre, then the block is removed.
     */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        if (dropBlock && this instanceof net.minecraft.server.level.ServerLevel server) {
            var params = new net.minecraft.world.level.storage.loot.LootParams.Builder(server)
                    .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.BLOCK_STATE, state)
                    .withOptionalParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.BLOCK_ENTITY, getBlockEntity(pos))
                    .withOptionalParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.THIS_ENTITY, breaker);
            for (net.minecraft.world.item.ItemStack drop : BlockBehaviour.Calls.getDrops(state, params)) {
                addFreshEntity(new net.minecraft.world.entity.item.ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, drop));
            }
        }
        // In the game a waterlogged block leaves its fluid behind; here removeBlock always sets
        // air, and destroyBlock plays no break effects.
        return removeBlock(pos, false);
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /**
     * Does nothing in this stub.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /**
     * Does nothing in this stub.
     */
    public void updateNeighbourForOutputSignal(BlockPos pos, net.minecraft.world.level.block.Block block) {
    }

    public boolean mayInteract(Player player, BlockPos pos) {
        // Always true here; the game refuses interaction outside the world border and, on servers,
        // near spawn.
        return true;
    }

    /** Sounds are not played. */
    public void playSound(Entity except, BlockPos pos, net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source,
                          float volume, float pitch) {
    }

    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        return true;
    }

    public List<Entity> getAllEntities() {
        return entities;
    }

    public abstract List<? extends Player> players();

    public Entity getEntity(int id) {
        for (Entity entity : entities) {
            if (entity.getId() == id) {
                return entity;
            }
        }
        for (Player player : players()) {
            if (player.getId() == id) {
                return player;
            }
        }
        return null;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, entity -> true);
    }

    /** The collision shapes of the blocks a box touches, in world units. */
    public Iterable<net.minecraft.world.phys.shapes.VoxelShape> getBlockCollisions(Entity entity, AABB box) {
        List<net.minecraft.world.phys.shapes.VoxelShape> shapes = new ArrayList<>();
        for (int x = (int) Math.floor(box.minX()); x < Math.ceil(box.maxX()); x++) {
            for (int y = (int) Math.floor(box.minY()); y < Math.ceil(box.maxY()); y++) {
                for (int z = (int) Math.floor(box.minZ()); z < Math.ceil(box.maxZ()); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    var shape = getBlockState(pos).getCollisionShape(this, pos);
                    if (!shape.isEmpty()) {
                        shapes.add(shape.move(x, y, z));
                    }
                }
            }
        }
        return shapes;
    }

    /**
     * The first block collision shape along a ray, stepping cell by cell; a miss ends at the target.
     * Fluids are not modelled.
     */
    public net.minecraft.world.phys.BlockHitResult clip(ClipContext context) {
        net.minecraft.world.phys.Vec3 from = context.getFrom(), to = context.getTo();
        net.minecraft.world.phys.Vec3 delta = to.subtract(from);
        double length = delta.length();
        // Samples the ray eight times per block, so a ray that only grazes a cell's corner can
        // skip it, unlike the game's exact cell-by-cell walk.
        int steps = (int) Math.ceil(length * 8) + 1;
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            net.minecraft.world.phys.Vec3 point = from.add(delta.scale(Math.min(1, (double) i / steps)));
            BlockPos cell = BlockPos.containing(point);
            if (cell.equals(last)) {
                continue;
            }
            last = cell;
            var hit = clipCell(context, cell, from, delta);
            if (hit != null) {
                return hit;
            }
        }
        // The game points a miss at the side nearest the ray's direction; here a miss always faces
        // UP.
        net.minecraft.core.Direction facing = net.minecraft.core.Direction.UP;
        return net.minecraft.world.phys.BlockHitResult.miss(to, facing, BlockPos.containing(to));
    }

    private net.minecraft.world.phys.BlockHitResult clipCell(ClipContext context, BlockPos cell, net.minecraft.world.phys.Vec3 from,
                                                             net.minecraft.world.phys.Vec3 delta) {
        var shape = context.getBlockShape(getBlockState(cell), this, cell).move(cell.getX(), cell.getY(), cell.getZ());
        double best = Double.MAX_VALUE;
        net.minecraft.core.Direction face = null;
        for (AABB box : shape.boxes()) {
            // Slab test: the entry time of the ray into the box, and the face it enters through.
            double enter = 0, exit = 1;
            net.minecraft.core.Direction enterFace = null;
            for (net.minecraft.core.Direction.Axis axis : net.minecraft.core.Direction.Axis.values()) {
                double o = from.get(axis), d = delta.get(axis);
                double min = axis.choose(box.minX(), box.minY(), box.minZ()), max = axis.choose(box.maxX(), box.maxY(), box.maxZ());
                if (Math.abs(d) < 1.0E-12) {
                    if (o < min || o > max) { enter = 2; break; }
                    continue;
                }
                double t1 = (min - o) / d, t2 = (max - o) / d;
                double near = Math.min(t1, t2), far = Math.max(t1, t2);
                if (near > enter) {
                    enter = near;
                    enterFace = side(axis, d < 0);
                }
                exit = Math.min(exit, far);
            }
            if (enter <= exit && enter < best && enter <= 1) {
                best = enter;
                face = enterFace == null ? net.minecraft.core.Direction.UP : enterFace;
            }
        }
        return face == null ? null
                : new net.minecraft.world.phys.BlockHitResult(from.add(delta.scale(best)), face, cell, best == 0);
    }

    private static net.minecraft.core.Direction side(net.minecraft.core.Direction.Axis axis, boolean positive) {
        return switch (axis) {
            case X -> positive ? net.minecraft.core.Direction.EAST : net.minecraft.core.Direction.WEST;
            case Y -> positive ? net.minecraft.core.Direction.UP : net.minecraft.core.Direction.DOWN;
            case Z -> positive ? net.minecraft.core.Direction.SOUTH : net.minecraft.core.Direction.NORTH;
        };
    }

    /** No light engine is modelled: every position is dark (light 0 in both layers). */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        return 0;
    }

    public int getMaxLocalRawBrightness(BlockPos pos) {
        return Math.max(getBrightness(LightLayer.BLOCK, pos), getBrightness(LightLayer.SKY, pos));
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        List<Entity> all = new ArrayList<>(entities);
        all.addAll(players());
        for (Entity entity : all) {
            if (type.isInstance(entity) && intersects(entity.getBoundingBox(), box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    /** The entities touching the box, but the given one, that the filter accepts. */
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        return getEntitiesOfClass(Entity.class, box, entity -> entity != except && filter.test(entity));
    }

    private static boolean intersects(AABB a, AABB b) {
        return a.minX() < b.maxX() && a.maxX() > b.minX() && a.minY() < b.maxY() && a.maxY() > b.minY()
                && a.minZ() < b.maxZ() && a.maxZ() > b.minZ();
    }
}
