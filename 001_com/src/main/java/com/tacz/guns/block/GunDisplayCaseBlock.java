/*
 * Implements a wall-mounted gun display case whose cases link into same-facing groups, lock and
 * unlock as a group, and keep their items in slots held by GunDisplayCaseBlockEntity. Each case
 * stores four link flags relative to its facing. Placement sets those flags toward the group of
 * the case it was placed against, onPlace makes the neighbours point back, and updateShape clears
 * any flag whose neighbour stops matching. Breadth-first walks follow the flags, capped at
 * MAX_GROUP_TOGGLE positions, to gather a group for placement and to set LOCKED for a whole group
 * on a sneak-use. While unlocked, use puts or rotates an item in the slot that
 * GunDisplayCaseSlotHelper picks from the hit point, and a left click takes the item out; LOCKED
 * also chooses the outline and collision shapes.
 */
package com.tacz.guns.block;

import com.mojang.serialization.MapCodec;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.block.entity.GunDisplayCaseBlockEntity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class GunDisplayCaseBlock extends BaseEntityBlock {
    /**
     * Codec built from the Properties constructor and returned by codec().
     */
    public static final MapCodec<GunDisplayCaseBlock> CODEC = simpleCodec(GunDisplayCaseBlock::new);

    /**
     * Only horizontal values exist, so no stored state reaches the default branches of the shape
     * switches.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty LOCKED = BooleanProperty.create("locked");
    /**
     * Link flags are relative to FACING: LEFT points to facing.getCounterClockWise(), RIGHT to
     * getClockWise(), and UP and DOWN to world up and down. A true flag makes the walks treat that
     * neighbour as part of the group.
     */
    public static final BooleanProperty LEFT = BooleanProperty.create("left");
    public static final BooleanProperty RIGHT = BooleanProperty.create("right");
    public static final BooleanProperty UP = BooleanProperty.create("up");
    public static final BooleanProperty DOWN = BooleanProperty.create("down");

    /**
     * Upper bound on the positions each breadth-first walk records before it stops. A click on a
     * very large wall of cases therefore reaches at most 512 positions, and cases beyond that keep
     * their lock state or are left out of placement links.
     */
    private static final int MAX_GROUP_TOGGLE = 512;
    /**
     * Flag value passed to setBlock for every lock change and back-link write in this class.
     */
    private static final int LOCK_UPDATE_FLAGS = 18;

    // Locked: solid box, recessed four pixels from the front.
    private static final VoxelShape NORTH_LOCKED_SHAPE = Block.box(0, 0, 4, 16, 16, 16);
    /**
     * Each variant leaves the four pixels on the FACING side empty: NORTH keeps z 4 to 16, SOUTH
     * keeps z 0 to 12, WEST keeps x 4 to 16 and EAST keeps x 0 to 12.
     */
    private static final VoxelShape SOUTH_LOCKED_SHAPE = Block.box(0, 0, 0, 16, 16, 12);
    private static final VoxelShape WEST_LOCKED_SHAPE = Block.box(4, 0, 0, 16, 16, 16);
    private static final VoxelShape EAST_LOCKED_SHAPE = Block.box(0, 0, 0, 12, 16, 16);

    // Unlocked: back panel only.
    private static final VoxelShape NORTH_BACK_PANEL_SHAPE = Block.box(0, 0, 13, 16, 16, 16);
    /**
     * Panels are three pixels thick against the face opposite FACING, for example z 13 to 16 for
     * NORTH.
     */
    private static final VoxelShape SOUTH_BACK_PANEL_SHAPE = Block.box(0, 0, 0, 16, 16, 3);
    private static final VoxelShape WEST_BACK_PANEL_SHAPE = Block.box(13, 0, 0, 16, 16, 16);
    private static final VoxelShape EAST_BACK_PANEL_SHAPE = Block.box(0, 0, 0, 3, 16, 16);

    // Unlocked collision: back panel plus the four frame rails.
    private static final VoxelShape NORTH_OPEN_SHAPE = Shapes.or(NORTH_BACK_PANEL_SHAPE,
            Block.box(0, 0, 4, 1, 16, 16), Block.box(15, 0, 4, 16, 16, 16),
            Block.box(0, 0, 4, 16, 1, 16), Block.box(0, 15, 4, 16, 16, 16));
    /**
     * Rails are one pixel wide along the left, right, bottom and top edges and run from the back
     * to the same four-pixel recess as the locked box, so an open case collides like a hollow
     * frame.
     */
    private static final VoxelShape SOUTH_OPEN_SHAPE = Shapes.or(SOUTH_BACK_PANEL_SHAPE,
            Block.box(0, 0, 0, 1, 16, 12), Block.box(15, 0, 0, 16, 16, 12),
            Block.box(0, 0, 0, 16, 1, 12), Block.box(0, 15, 0, 16, 16, 12));
    private static final VoxelShape WEST_OPEN_SHAPE = Shapes.or(WEST_BACK_PANEL_SHAPE,
            Block.box(4, 0, 0, 16, 16, 1), Block.box(4, 0, 15, 16, 16, 16),
            Block.box(4, 0, 0, 16, 1, 16), Block.box(4, 15, 0, 16, 16, 16));
    private static final VoxelShape EAST_OPEN_SHAPE = Shapes.or(EAST_BACK_PANEL_SHAPE,
            Block.box(0, 0, 0, 12, 16, 1), Block.box(0, 0, 15, 12, 16, 16),
            Block.box(0, 0, 0, 12, 1, 16), Block.box(0, 15, 0, 12, 16, 16));

    /**
     * A new case defaults to north-facing, locked and unlinked; getStateForPlacement then sets the
     * facing and links.
     */
    public GunDisplayCaseBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(LOCKED, Boolean.TRUE)
                .setValue(LEFT, Boolean.FALSE)
                .setValue(RIGHT, Boolean.FALSE)
                .setValue(UP, Boolean.FALSE)
                .setValue(DOWN, Boolean.FALSE));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // All six properties must be registered here, or setValue on them throws at runtime.
        builder.add(FACING, LOCKED, LEFT, RIGHT, UP, DOWN);
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GunDisplayCaseBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Direction clickedFace = context.getClickedFace();
        // The block whose face was clicked, which is the block the new case is placed against.
        BlockPos clickedPos = pos.relative(clickedFace.getOpposite());
        BlockState clickedState = level.getBlockState(clickedPos);
        boolean clickedDisplayCase = clickedState.getBlock() instanceof GunDisplayCaseBlock;
        // When placed against a case, the new case copies that case's facing, because links form
        // only between equal facings.
        Direction facing = getPlacementFacing(context, clickedState, clickedDisplayCase);
        BlockState state = defaultBlockState().setValue(FACING, facing);

        // Sneaking places an unlinked case with every flag left false.
        if (context.isSecondaryUseActive()) {
            return state;
        }

        // Only a clicked case's flag-linked group is forced to link, since none of its members yet
        // points at the new position. Example: clicking the east side of a north-facing case A
        // places the new case east of A; A is in the set, so the new case's LEFT (west) flag
        // becomes true, and onPlace then sets A's RIGHT flag.
        Set<BlockPos> forceConnectedPositions = clickedDisplayCase
                ? collectConnectedCases(level, clickedPos, facing) : null;
        return updateConnections(level, pos, state, forceConnectedPositions);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos currentPos,
            Direction direction, BlockPos facingPos, BlockState facingState, RandomSource random) {
        // Front and back neighbours map to no property and leave the state unchanged. This method
        // only clears a true flag and never sets one.
        BooleanProperty property = propertyForDirection(state.getValue(FACING), direction);
        if (property != null && state.getValue(property) && !connectsTo(state, facingState)) {
            return state.setValue(property, Boolean.FALSE);
        }
        return state;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Connection flags are relative to the facing, so only FACING changes.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Clients and same-block state changes, such as lock toggles or flag updates, are skipped,
        // so only a fresh placement writes back-links. Without those back-links, walks starting
        // from the neighbours would never reach the new case.
        if (level.isClientSide() || oldState.is(state.getBlock())) {
            return;
        }
        syncConnectedNeighbors(level, pos, state);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        return interact(state, level, pos, player, hand, hit);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        return interact(state, level, pos, player, InteractionHand.MAIN_HAND, hit);
    }

    private InteractionResult interact(BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // Spectators, dead players, players who may not build, and positions the level forbids all
        // pass and leave the case untouched.
        if (player.isSpectator() || !player.isAlive() || !player.mayBuild()
                || !level.mayInteract(player, pos)) {
            return InteractionResult.PASS;
        }

        ItemStack held = player.getItemInHand(hand);
        boolean isHoldingGun = held.getItem() instanceof IGun;

        // Holding the case's own item passes, so the click falls through to placing another case
        // against this one.
        if (held.is(this.asItem())) {
            return InteractionResult.PASS;
        }

        // A sneak with a gun in the main hand passes whichever hand made the call; any other
        // sneak-use sets the lock for the whole linked group.
        if (player.isShiftKeyDown()) {
            if (player.getMainHandItem().getItem() instanceof IGun) {
                return InteractionResult.PASS;
            }
            toggleLockFromInteraction(level, pos, state, player);
            return level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
        }

        // A locked case swallows clicks made with an empty hand or a gun, but lets other held
        // items pass on to their own use.
        if (state.getValue(LOCKED)) {
            return !held.isEmpty() && !isHoldingGun
                    ? InteractionResult.PASS : level.isClientSide()
                    ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
        }

        // A negative slot means the hit point lies outside every slot.
        int slot = GunDisplayCaseSlotHelper.getSlot(state, pos, hit.getLocation());
        if (slot < 0) {
            return InteractionResult.PASS;
        }

        if (!(level.getBlockEntity(pos) instanceof GunDisplayCaseBlockEntity displayCase)) {
            return InteractionResult.PASS;
        }
        // The client returns before reading slot contents; only the server changes them.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        ItemStack stored = displayCase.getItem(slot);
        if (stored.isEmpty()) {
            // The held stack goes into an empty slot when setItem reports true, and one item is
            // then taken from the hand outside creative. An empty hand on an empty slot is still
            // consumed; a refused item passes.
            if (!held.isEmpty() && displayCase.setItem(slot, held)) {
                if (!player.isCreative()) {
                    held.shrink(1);
                }
                level.playSound(null, pos, SoundEvents.ITEM_FRAME_ADD_ITEM, SoundSource.BLOCKS, 1, 1);
                return InteractionResult.CONSUME;
            }
            return held.isEmpty() ? InteractionResult.CONSUME : InteractionResult.PASS;
        }
        // An occupied slot is rotated, never swapped; items come out only through attack.
        if (displayCase.rotateItem(slot)) {
            level.playSound(null, pos, SoundEvents.ITEM_FRAME_ROTATE_ITEM, SoundSource.BLOCKS, 1, 1);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    /**
     * A left click takes the item out of the aimed slot and drops it in front, as an item frame gives
     * up its item: use only ever puts or rotates. A locked case keeps its items.
     */
    @Override
    protected void attack(BlockState state, Level level, BlockPos pos, Player player) {
        // attack receives no hit point, so the player's view is picked again within block reach,
        // ignoring fluids, to find the aimed slot; the pick must land on this same block. The
        // sound plays only when removeItem reports true.
        if (!state.getValue(LOCKED) && player.mayBuild() && level.mayInteract(player, pos)
                && player.pick(player.blockInteractionRange(), 1.0F, false) instanceof BlockHitResult hit
                && hit.getType() == HitResult.Type.BLOCK && pos.equals(hit.getBlockPos())
                && level.getBlockEntity(pos) instanceof GunDisplayCaseBlockEntity displayCase
                && displayCase.removeItem(GunDisplayCaseSlotHelper.getSlot(state, pos, hit.getLocation()), true)) {
            level.playSound(null, pos, SoundEvents.ITEM_FRAME_REMOVE_ITEM, SoundSource.BLOCKS, 1, 1);
        }
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // A locked outline covers the recessed box; an unlocked outline is only the back panel,
        // which leaves the open front out of the outline.
        if (state.getValue(LOCKED)) {
            return switch (state.getValue(FACING)) {
                case NORTH -> NORTH_LOCKED_SHAPE;
                case SOUTH -> SOUTH_LOCKED_SHAPE;
                case WEST -> WEST_LOCKED_SHAPE;
                case EAST -> EAST_LOCKED_SHAPE;
                default -> Shapes.block();
            };
        }
        return switch (state.getValue(FACING)) {
            case NORTH -> NORTH_BACK_PANEL_SHAPE;
            case SOUTH -> SOUTH_BACK_PANEL_SHAPE;
            case WEST -> WEST_BACK_PANEL_SHAPE;
            case EAST -> EAST_BACK_PANEL_SHAPE;
            default -> Shapes.block();
        };
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // While locked, collision equals the outline; while unlocked, it adds the frame rails.
        if (state.getValue(LOCKED)) {
            return getShape(state, level, pos, context);
        }
        return switch (state.getValue(FACING)) {
            case NORTH -> NORTH_OPEN_SHAPE;
            case SOUTH -> SOUTH_OPEN_SHAPE;
            case WEST -> WEST_OPEN_SHAPE;
            case EAST -> EAST_OPEN_SHAPE;
            default -> Shapes.block();
        };
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    private BlockState updateConnections(LevelAccessor level, BlockPos pos, BlockState state,
            @Nullable Set<BlockPos> forceConnectedPositions) {
        // Each flag is recomputed from the world, so a flag already true is dropped when its
        // neighbour no longer qualifies.
        Direction facing = state.getValue(FACING);
        return state
                .setValue(LEFT, shouldAutoConnectTo(level, pos, state, leftOf(facing), forceConnectedPositions))
                .setValue(RIGHT, shouldAutoConnectTo(level, pos, state, rightOf(facing), forceConnectedPositions))
                .setValue(UP, shouldAutoConnectTo(level, pos, state, Direction.UP, forceConnectedPositions))
                .setValue(DOWN, shouldAutoConnectTo(level, pos, state, Direction.DOWN, forceConnectedPositions));
    }

    private static Direction getPlacementFacing(BlockPlaceContext context, BlockState clickedState,
            boolean clickedDisplayCase) {
        // Against a case the facing is copied. Against a wall side the case faces out of that
        // side, so the east face of a wall gives EAST. On a floor or ceiling the case faces back
        // toward the player.
        if (clickedDisplayCase) {
            return clickedState.getValue(FACING);
        }
        Direction clickedFace = context.getClickedFace();
        return clickedFace.getAxis() == Direction.Axis.Y
                ? context.getHorizontalDirection().getOpposite()
                : clickedFace;
    }

    private static boolean shouldAutoConnectTo(LevelAccessor level, BlockPos pos, BlockState state,
            Direction direction, @Nullable Set<BlockPos> forceConnectedPositions) {
        BlockPos neighborPos = pos.relative(direction);
        BlockState neighborState = level.getBlockState(neighborPos);
        // A link needs a same-facing case next door, and then either membership in the forced
        // group or a flag on that neighbour already pointing back. Example: for an EAST-facing
        // case, the neighbour to the north sits on its LEFT, and the check reads that neighbour's
        // RIGHT (south) flag.
        if (!connectsTo(state, neighborState)) {
            return false;
        }
        if (forceConnectedPositions != null && forceConnectedPositions.contains(neighborPos)) {
            return true;
        }

        BooleanProperty neighborProperty = propertyForDirection(neighborState.getValue(FACING), direction.getOpposite());
        return neighborProperty != null && neighborState.getValue(neighborProperty);
    }

    /**
     * Walks outward from start along true flags and keeps only cases with the given facing. The
     * checked set stops cycles, because two linked cases point at each other.
     */
    private static Set<BlockPos> collectConnectedCases(Level level, BlockPos start, Direction facing) {
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        Set<BlockPos> checked = new HashSet<>();
        Set<BlockPos> connected = new HashSet<>();
        queue.add(start);

        while (!queue.isEmpty() && checked.size() < MAX_GROUP_TOGGLE) {
            BlockPos pos = queue.removeFirst();
            // Unloaded positions are skipped before they are marked checked, so they do not count
            // toward the cap.
            if (!level.hasChunkAt(pos) || !checked.add(pos)) {
                continue;
            }
            BlockState state = level.getBlockState(pos);
            if (!(state.getBlock() instanceof GunDisplayCaseBlock) || state.getValue(FACING) != facing) {
                continue;
            }
            connected.add(pos);
            addConnectedCases(queue, pos, state);
        }
        return connected;
    }

    private static void syncConnectedNeighbors(Level level, BlockPos pos, BlockState state) {
        Direction facing = state.getValue(FACING);
        syncConnectedNeighbor(level, pos, state, leftOf(facing), LEFT);
        syncConnectedNeighbor(level, pos, state, rightOf(facing), RIGHT);
        syncConnectedNeighbor(level, pos, state, Direction.UP, UP);
        syncConnectedNeighbor(level, pos, state, Direction.DOWN, DOWN);
    }

    private static void syncConnectedNeighbor(Level level, BlockPos pos, BlockState state, Direction direction,
            BooleanProperty property) {
        // Only sets the neighbour's flag toward this case to true and never clears it; updateShape
        // does the clearing.
        if (!state.getValue(property)) {
            return;
        }

        BlockPos neighborPos = pos.relative(direction);
        BlockState neighborState = level.getBlockState(neighborPos);
        if (!connectsTo(state, neighborState)) {
            return;
        }

        BooleanProperty neighborProperty = propertyForDirection(neighborState.getValue(FACING), direction.getOpposite());
        if (neighborProperty != null && !neighborState.getValue(neighborProperty)) {
            // Writes only when the flag was false, avoiding a redundant block update.
            level.setBlock(neighborPos, neighborState.setValue(neighborProperty, Boolean.TRUE), LOCK_UPDATE_FLAGS);
        }
    }

    private static boolean connectsTo(BlockState state, BlockState neighbor) {
        return neighbor.getBlock() instanceof GunDisplayCaseBlock
                && neighbor.getValue(FACING) == state.getValue(FACING);
    }

    /**
     * Maps a world direction to the flag that covers it for the given facing. Example: for facing
     * EAST, NORTH maps to LEFT, SOUTH to RIGHT, and EAST or WEST (front and back) to null.
     */
    private static BooleanProperty propertyForDirection(Direction facing, Direction direction) {
        if (direction == Direction.UP) {
            return UP;
        }
        if (direction == Direction.DOWN) {
            return DOWN;
        }
        if (direction == leftOf(facing)) {
            return LEFT;
        }
        if (direction == rightOf(facing)) {
            return RIGHT;
        }
        return null;
    }

    private static Direction leftOf(Direction facing) {
        return facing.getCounterClockWise();
    }

    private static Direction rightOf(Direction facing) {
        return facing.getClockWise();
    }

    public void toggleLockFromInteraction(Level level, BlockPos pos, BlockState state, Player player) {
        if (level.isClientSide()) {
            return;
        }
        // The state passed in is the one from before the change, so the pitch is 1.1 when
        // unlocking and 0.9 when locking.
        toggleLinkedCases(level, pos, !state.getValue(LOCKED), player);
        level.playSound(null, pos, SoundEvents.IRON_DOOR_OPEN, SoundSource.BLOCKS, 0.8F,
                state.getValue(LOCKED) ? 1.1F : 0.9F);
    }

    private void toggleLinkedCases(Level level, BlockPos start, boolean locked, Player player) {
        // The start state is read again from the level, and its facing limits the walk to cases
        // with the same facing.
        BlockState startState = level.getBlockState(start);
        if (!(startState.getBlock() instanceof GunDisplayCaseBlock)) {
            return;
        }
        Direction facing = startState.getValue(FACING);
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        Set<BlockPos> visited = new HashSet<>();
        queue.add(start);

        while (!queue.isEmpty() && visited.size() < MAX_GROUP_TOGGLE) {
            BlockPos pos = queue.removeFirst();
            // Positions that are already visited, unloaded, or not modifiable by this player are
            // skipped and not expanded, so cases reached only through them keep their state.
            // Visited is marked first, so these positions still count toward the cap.
            if (!visited.add(pos) || !level.hasChunkAt(pos) || !level.mayInteract(player, pos)) {
                continue;
            }
            BlockState state = level.getBlockState(pos);
            if (!(state.getBlock() instanceof GunDisplayCaseBlock) || state.getValue(FACING) != facing) {
                continue;
            }
            // Every reached case is set to the one target value rather than flipped, so a group
            // with mixed lock states ends up uniform.
            if (state.getValue(LOCKED) != locked) {
                level.setBlock(pos, state.setValue(LOCKED, locked), LOCK_UPDATE_FLAGS);
            }
            addConnectedCases(queue, pos, state);
        }
    }

    /**
     * Returns the positions this state's flags point to that still hold a same-facing case, at
     * most four.
     */
    public List<BlockPos> getConnectedNeighbors(BlockGetter level, BlockPos pos, BlockState state) {
        List<BlockPos> neighbors = new ArrayList<>(4);
        addConnectedCases(neighbors, pos, state);
        neighbors.removeIf(neighbor -> !connectsTo(state, level.getBlockState(neighbor)));
        return neighbors;
    }

    /**
     * Accepts any collection, so the same flag reading feeds both the walk queues and
     * getConnectedNeighbors' list.
     */
    private static void addConnectedCases(Collection<BlockPos> positions, BlockPos pos, BlockState state) {
        Direction facing = state.getValue(FACING);
        if (state.getValue(LEFT)) {
            positions.add(pos.relative(leftOf(facing)));
        }
        if (state.getValue(RIGHT)) {
            positions.add(pos.relative(rightOf(facing)));
        }
        if (state.getValue(UP)) {
            positions.add(pos.above());
        }
        if (state.getValue(DOWN)) {
            positions.add(pos.below());
        }
    }
}
