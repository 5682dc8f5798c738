/*
 * Implements a wall-mounted display case block whose state stores a facing, a lock flag and four
 * link flags (left, right, up, down) that are relative to that facing. On placement the facing and
 * links are derived from the neighbours, and on the server the new case then sets the matching
 * link flags on the neighbours so every link is held by both cases. Links are cleared again when a
 * neighbour stops matching. Sneak-use walks the linked group breadth-first, capped at
 * MAX_GROUP_TOGGLE positions, and flips every case's lock together. When unlocked, a use picks one
 * of 16 slots through GunDisplayCaseSlotHelper and places or rotates an item in the
 * GunDisplayCaseBlockEntity.
 */
package com.tacz.guns.block;

import com.tacz.guns.api.item.IGun;
import com.tacz.guns.block.entity.GunDisplayCaseBlockEntity;
import com.tacz.guns.config.util.GunPegboardItemConfigRead;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class GunDisplayCaseBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    public static final BooleanProperty LOCKED = BooleanProperty.m_61465_("locked");
    /**
     * Link flags: LEFT and RIGHT refer to sides relative to FACING, while UP and DOWN are world
     * directions; each flag marks a link to the same-facing case on that side.
     */
    public static final BooleanProperty LEFT = BooleanProperty.m_61465_("left");
    public static final BooleanProperty RIGHT = BooleanProperty.m_61465_("right");
    public static final BooleanProperty UP = BooleanProperty.m_61465_("up");
    public static final BooleanProperty DOWN = BooleanProperty.m_61465_("down");

    /**
     * Upper bound on the positions one breadth-first walk will examine, so that a very large
     * linked group cannot stall a tick.
     */
    private static final int MAX_GROUP_TOGGLE = 512;
    // Sync to clients without triggering neighbour shape updates
    private static final int LOCK_UPDATE_FLAGS = 18;

    /**
     * Locked shapes fill the full 16x16 face and 12 units of depth from the back side, so the
     * front 4 units stay empty.
     */
    private static final VoxelShape NORTH_LOCKED_SHAPE = Block.m_49796_(0D, 0D, 4D, 16D, 16D, 16D);
    private static final VoxelShape SOUTH_LOCKED_SHAPE = Block.m_49796_(0D, 0D, 0D, 16D, 16D, 12D);
    private static final VoxelShape WEST_LOCKED_SHAPE = Block.m_49796_(4D, 0D, 0D, 16D, 16D, 16D);
    private static final VoxelShape EAST_LOCKED_SHAPE = Block.m_49796_(0D, 0D, 0D, 12D, 16D, 16D);
    /**
     * Back panels are 3 units thick, the same as BACK_PANEL_THICKNESS in GunDisplayCaseSlotHelper,
     * which puts slot boxes just in front of this panel.
     */
    private static final VoxelShape NORTH_BACK_PANEL_SHAPE = Block.m_49796_(0D, 0D, 13D, 16D, 16D, 16D);
    private static final VoxelShape SOUTH_BACK_PANEL_SHAPE = Block.m_49796_(0D, 0D, 0D, 16D, 16D, 3D);
    private static final VoxelShape WEST_BACK_PANEL_SHAPE = Block.m_49796_(13D, 0D, 0D, 16D, 16D, 16D);
    private static final VoxelShape EAST_BACK_PANEL_SHAPE = Block.m_49796_(0D, 0D, 0D, 3D, 16D, 16D);

    /**
     * Open shapes are the back panel plus four 1-unit rim strips along the left, right, bottom and
     * top edges, over the same 12-unit depth as the locked shape.
     */
    private static final VoxelShape NORTH_OPEN_SHAPE = Shapes.m_83124_(NORTH_BACK_PANEL_SHAPE,
            Block.m_49796_(0D, 0D, 4D, 1D, 16D, 16D), Block.m_49796_(15D, 0D, 4D, 16D, 16D, 16D),
            Block.m_49796_(0D, 0D, 4D, 16D, 1D, 16D), Block.m_49796_(0D, 15D, 4D, 16D, 16D, 16D));
    private static final VoxelShape SOUTH_OPEN_SHAPE = Shapes.m_83124_(SOUTH_BACK_PANEL_SHAPE,
            Block.m_49796_(0D, 0D, 0D, 1D, 16D, 12D), Block.m_49796_(15D, 0D, 0D, 16D, 16D, 12D),
            Block.m_49796_(0D, 0D, 0D, 16D, 1D, 12D), Block.m_49796_(0D, 15D, 0D, 16D, 16D, 12D));
    private static final VoxelShape WEST_OPEN_SHAPE = Shapes.m_83124_(WEST_BACK_PANEL_SHAPE,
            Block.m_49796_(4D, 0D, 0D, 16D, 16D, 1D), Block.m_49796_(4D, 0D, 15D, 16D, 16D, 16D),
            Block.m_49796_(4D, 0D, 0D, 16D, 1D, 16D), Block.m_49796_(4D, 15D, 0D, 16D, 16D, 16D));
    private static final VoxelShape EAST_OPEN_SHAPE = Shapes.m_83124_(EAST_BACK_PANEL_SHAPE,
            Block.m_49796_(0D, 0D, 0D, 12D, 16D, 1D), Block.m_49796_(0D, 0D, 15D, 12D, 16D, 16D),
            Block.m_49796_(0D, 0D, 0D, 12D, 1D, 16D), Block.m_49796_(0D, 15D, 0D, 12D, 16D, 16D));

    /**
     * The default state faces north, is locked and has no links, so a case placed unconnected
     * starts closed.
     */
    public GunDisplayCaseBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283906_)
                .m_60918_(SoundType.f_56744_)
                .m_60913_(0.5F, 1200.0F)
                .m_60955_());
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH)
                .m_61124_(LOCKED, true)
                .m_61124_(LEFT, false)
                .m_61124_(RIGHT, false)
                .m_61124_(UP, false)
                .m_61124_(DOWN, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, LOCKED, LEFT, RIGHT, UP, DOWN);
    }

    @Override
    public @Nullable BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new GunDisplayCaseBlockEntity(pos, state);
    }

    /**
     * Builds the placement state in two steps: first the facing, then the link flags, which depend
     * on that facing.
     */
    @Override
    public @Nullable BlockState m_5573_(BlockPlaceContext context) {
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        Direction clickedFace = context.m_43719_();
        // The block whose face was clicked lies one step against the clicked face. For example,
        // clicking the top of a block at y=64 places the case at y=65, and stepping opposite the
        // UP face leads back to y=64.
        BlockPos clickedPos = pos.m_121945_(clickedFace.m_122424_());
        BlockState clickedState = level.m_8055_(clickedPos);
        boolean clickedDisplayCase = clickedState.m_60734_() instanceof GunDisplayCaseBlock;
        Direction facing = getPlacementFacing(context, clickedState, clickedDisplayCase);

        BlockState state = m_49966_().m_61124_(FACING, facing);
        // When this context check is true, only the facing is set and every link flag keeps its
        // default false, so the case stays separate.
        if (context.m_7078_()) {
            return state;
        }
        // A freshly placed case cannot rely on neighbour flags pointing back at it. When the
        // clicked block is a case, its whole linked same-facing group is collected, and any member
        // of that group adjacent to the new position counts as linked.
        Set<BlockPos> forceConnectedPositions = clickedDisplayCase ? collectConnectedCases(level, clickedPos, facing) : null;
        return updateConnections(level, pos, state, forceConnectedPositions);
    }

    /**
     * Runs when a neighbour changes. It only ever clears a link, and only when the neighbour on a
     * linked side is no longer a case with the same facing. New links come only from placement and
     * syncConnectedNeighbors.
     */
    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState facingState, LevelAccessor level,
                              BlockPos currentPos, BlockPos facingPos) {
        BooleanProperty property = propertyForDirection(state.m_61143_(FACING), direction);
        if (property != null && state.m_61143_(property) && !connectsTo(state, facingState)) {
            return state.m_61124_(property, false);
        }
        return state;
    }

    /**
     * Pushes this case's links onto its neighbours on the server. This happens only when the
     * previous block here was a different block, so lock toggles and link changes on an existing
     * case do not trigger a new sync.
     */
    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.m_6807_(state, level, pos, oldState, movedByPiston);
        if (!level.m_5776_() && !oldState.m_60713_(state.m_60734_())) {
            syncConnectedNeighbors(level, pos, state);
        }
    }

    /**
     * The order of checks decides the result. Sneaking toggles the lock, a locked case never opens
     * slots, a miss outside the grid passes, and only the server changes the block entity.
     */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        ItemStack held = player.m_21120_(hand);
        boolean holdingGun = held.m_41720_() instanceof IGun;

        if (player.m_6144_()) {
            // This checks the main hand rather than the hand in use, so sneaking with a gun in the
            // main hand never toggles the lock.
            if (player.m_21205_().m_41720_() instanceof IGun) {
                return InteractionResult.PASS;
            }
            toggleLockFromInteraction(level, pos, state);
            return InteractionResult.m_19078_(level.m_5776_());
        }

        // A locked case passes only when a non-gun item is held, so that item can still be used
        // normally. With an empty hand or a gun, the interaction is consumed and nothing happens.
        if (state.m_61143_(LOCKED)) {
            return !held.m_41619_() && !holdingGun ? InteractionResult.PASS : InteractionResult.m_19078_(level.m_5776_());
        }

        // The slot is worked out from the exact hit point on the face. A result of -1 means the
        // hit fell outside the 4x4 grid.
        int slot = GunDisplayCaseSlotHelper.getSlot(state, pos, hit.m_82450_());
        if (slot < 0) {
            return InteractionResult.PASS;
        }

        BlockEntity blockEntity = level.m_7702_(pos);
        if (!(blockEntity instanceof GunDisplayCaseBlockEntity displayCase)) {
            return InteractionResult.PASS;
        }
        // The client reports success without reading or changing slots, and the server alone
        // performs the placement or rotation.
        if (level.m_5776_()) {
            return InteractionResult.SUCCESS;
        }

        ItemStack stored = displayCase.getItem(slot);
        if (stored.m_41619_()) {
            // Placing needs a non-empty stack that passes the pegboard config check and is
            // accepted by setItem. If any of these fails, nothing is consumed.
            if (!held.m_41619_() && GunPegboardItemConfigRead.canPlace(held) && displayCase.setItem(slot, held)) {
                // The held stack loses one item only when this player ability flag is false.
                if (!player.m_150110_().f_35937_) {
                    held.m_41774_(1);
                }
                level.m_5594_(null, pos, SoundEvents.f_12013_, SoundSource.BLOCKS, 1F, 1F);
                return InteractionResult.CONSUME;
            }
            // An empty hand on an empty slot consumes the click. A non-empty hand whose item could
            // not be placed passes.
            return held.m_41619_() ? InteractionResult.CONSUME : InteractionResult.PASS;
        }

        // Using an occupied slot rotates the item stored there instead of removing it. If
        // rotateItem refuses, the click passes.
        if (displayCase.rotateItem(slot)) {
            level.m_5594_(null, pos, SoundEvents.f_12017_, SoundSource.BLOCKS, 1F, 1F);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    /**
     * A locked case gives the slab shape. An open case gives only the back panel, so hits can
     * reach the slot area in front of it.
     */
    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        if (state.m_61143_(LOCKED)) {
            return switch (state.m_61143_(FACING)) {
                case SOUTH -> SOUTH_LOCKED_SHAPE;
                case WEST -> WEST_LOCKED_SHAPE;
                case EAST -> EAST_LOCKED_SHAPE;
                case NORTH -> NORTH_LOCKED_SHAPE;
                default -> Shapes.m_83144_();
            };
        }
        return switch (state.m_61143_(FACING)) {
            case SOUTH -> SOUTH_BACK_PANEL_SHAPE;
            case WEST -> WEST_BACK_PANEL_SHAPE;
            case EAST -> EAST_BACK_PANEL_SHAPE;
            case NORTH -> NORTH_BACK_PANEL_SHAPE;
            default -> Shapes.m_83144_();
        };
    }

    /**
     * When locked this shape delegates to the other shape method. When open it adds the rim strips
     * to the back panel.
     */
    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        if (state.m_61143_(LOCKED)) {
            return m_5940_(state, level, pos, context);
        }
        return switch (state.m_61143_(FACING)) {
            case SOUTH -> SOUTH_OPEN_SHAPE;
            case WEST -> WEST_OPEN_SHAPE;
            case EAST -> EAST_OPEN_SHAPE;
            case NORTH -> NORTH_OPEN_SHAPE;
            default -> Shapes.m_83144_();
        };
    }

    /**
     * Items are dropped only when the block here becomes a different block. Lock toggles and link
     * changes keep the same block, so they do not empty the case.
     */
    @Override
    public void m_6810_(BlockState oldState, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!oldState.m_60713_(newState.m_60734_())) {
            BlockEntity blockEntity = level.m_7702_(pos);
            if (blockEntity instanceof GunDisplayCaseBlockEntity displayCase) {
                displayCase.dropAllItems();
            }
        }
        super.m_6810_(oldState, level, pos, newState, movedByPiston);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    /**
     * A piston destroys the case instead of moving it, and removal then drops the stored items.
     */
    @Override
    public PushReaction getPistonPushReaction(BlockState state) {
        return PushReaction.DESTROY;
    }

    /**
     * Each of the four flags is recomputed on its own. LEFT and RIGHT use the world directions
     * derived from the current facing.
     */
    private BlockState updateConnections(LevelAccessor level, BlockPos pos, BlockState state,
                                         @Nullable Set<BlockPos> forceConnectedPositions) {
        Direction facing = state.m_61143_(FACING);
        return state.m_61124_(LEFT, shouldAutoConnectTo(level, pos, state, leftOf(facing), forceConnectedPositions))
                .m_61124_(RIGHT, shouldAutoConnectTo(level, pos, state, rightOf(facing), forceConnectedPositions))
                .m_61124_(UP, shouldAutoConnectTo(level, pos, state, Direction.UP, forceConnectedPositions))
                .m_61124_(DOWN, shouldAutoConnectTo(level, pos, state, Direction.DOWN, forceConnectedPositions));
    }

    /**
     * Clicking an existing case copies its facing so the new case can join its group. Otherwise a
     * side face becomes the facing directly; for example, clicking a wall's east face gives EAST,
     * which puts the back panel against that wall.
     */
    private static Direction getPlacementFacing(BlockPlaceContext context, BlockState clickedState,
                                                boolean clickedDisplayCase) {
        if (clickedDisplayCase) {
            return clickedState.m_61143_(FACING);
        }
        Direction clickedFace = context.m_43719_();
        // On a top or bottom face, the opposite of the context's horizontal direction is used
        // instead, since FACING must be horizontal.
        return clickedFace.m_122434_() == Direction.Axis.Y ? context.m_8125_().m_122424_() : clickedFace;
    }

    /**
     * A side links only if the neighbour is a same-facing case, and either it belongs to the
     * forced group or it already has its own flag set toward this position.
     */
    private static boolean shouldAutoConnectTo(LevelAccessor level, BlockPos pos, BlockState state,
                                               Direction direction, @Nullable Set<BlockPos> forceConnectedPositions) {
        BlockPos neighborPos = pos.m_121945_(direction);
        BlockState neighborState = level.m_8055_(neighborPos);
        if (!connectsTo(state, neighborState)) {
            return false;
        }
        if (forceConnectedPositions != null && forceConnectedPositions.contains(neighborPos)) {
            return true;
        }
        // The neighbour's flag is looked up with its own facing and the reversed direction.
        // Because both facings are equal here, this is the same side seen from the neighbour.
        BooleanProperty neighborProperty = propertyForDirection(neighborState.m_61143_(FACING), direction.m_122424_());
        return neighborProperty != null && neighborState.m_61143_(neighborProperty);
    }

    /**
     * Performs a breadth-first walk that follows only set link flags and never crosses a change of
     * block type or facing. It returns every case reached, including the start, or an empty set if
     * the start is not a matching case.
     */
    private static Set<BlockPos> collectConnectedCases(LevelAccessor level, BlockPos start, Direction facing) {
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        Set<BlockPos> checked = new HashSet<>();
        Set<BlockPos> connected = new HashSet<>();
        queue.add(start);

        // The cap counts every examined position, including rejected ones, so a group larger than
        // MAX_GROUP_TOGGLE comes back partial.
        while (!queue.isEmpty() && checked.size() < MAX_GROUP_TOGGLE) {
            BlockPos pos = queue.removeFirst();
            if (!checked.add(pos)) {
                continue;
            }
            BlockState state = level.m_8055_(pos);
            if (!(state.m_60734_() instanceof GunDisplayCaseBlock) || state.m_61143_(FACING) != facing) {
                continue;
            }
            connected.add(pos);
            queueConnectedCases(queue, pos, state, facing);
        }
        return connected;
    }

    /**
     * Makes each of this case's links two-way by setting the matching flag on the neighbour, which
     * then links back when the group is walked from its side.
     */
    private static void syncConnectedNeighbors(Level level, BlockPos pos, BlockState state) {
        Direction facing = state.m_61143_(FACING);
        syncConnectedNeighbor(level, pos, state, leftOf(facing), LEFT);
        syncConnectedNeighbor(level, pos, state, rightOf(facing), RIGHT);
        syncConnectedNeighbor(level, pos, state, Direction.UP, UP);
        syncConnectedNeighbor(level, pos, state, Direction.DOWN, DOWN);
    }

    /**
     * A side is skipped when this case has no link there, when the neighbour is not a same-facing
     * case, or when the neighbour already links back. Only a missing back-link is written.
     */
    private static void syncConnectedNeighbor(Level level, BlockPos pos, BlockState state, Direction direction,
                                              BooleanProperty property) {
        if (!state.m_61143_(property)) {
            return;
        }
        BlockPos neighborPos = pos.m_121945_(direction);
        BlockState neighborState = level.m_8055_(neighborPos);
        if (!connectsTo(state, neighborState)) {
            return;
        }
        BooleanProperty neighborProperty = propertyForDirection(neighborState.m_61143_(FACING), direction.m_122424_());
        if (neighborProperty == null || neighborState.m_61143_(neighborProperty)) {
            return;
        }
        // Uses the same flag value as LOCK_UPDATE_FLAGS, so the write does not start another round
        // of neighbour shape updates.
        level.m_7731_(neighborPos, neighborState.m_61124_(neighborProperty, true), 18);
    }

    /**
     * Two cases can link only if the neighbour is this block type and has exactly the same facing.
     */
    private static boolean connectsTo(BlockState state, BlockState neighbor) {
        return neighbor.m_60734_() instanceof GunDisplayCaseBlock && neighbor.m_61143_(FACING) == state.m_61143_(FACING);
    }

    /**
     * Turns a world direction into the link flag for a case with this facing. UP and DOWN map
     * directly. The facing direction and its opposite return null, so front and back never link.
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
        return facing.m_122428_();
    }

    private static Direction rightOf(Direction facing) {
        return facing.m_122427_();
    }

    /**
     * Does nothing on the client. The server flips the whole group to the inverse of the clicked
     * case's current lock.
     */
    public void toggleLockFromInteraction(Level level, BlockPos pos, BlockState state) {
        if (level.m_5776_()) {
            return;
        }
        toggleLinkedCases(level, pos, !state.m_61143_(LOCKED));
        // The pitch is read from the state before the toggle. Unlocking a locked case plays 1.1
        // and locking an open one plays 0.9.
        level.m_5594_(null, pos, SoundEvents.f_12056_, SoundSource.BLOCKS, 0.8F, state.m_61143_(LOCKED) ? 1.1F : 0.9F);
    }

    /**
     * Walks the same linked group as collectConnectedCases, but writes the lock value as it goes
     * and skips cases that already have it.
     */
    private void toggleLinkedCases(Level level, BlockPos start, boolean locked) {
        // The start state is read again from the level, and its facing limits the walk to matching
        // cases.
        BlockState startState = level.m_8055_(start);
        if (!(startState.m_60734_() instanceof GunDisplayCaseBlock)) {
            return;
        }

        Direction facing = startState.m_61143_(FACING);
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        Set<BlockPos> visited = new HashSet<>();
        queue.add(start);

        while (!queue.isEmpty() && visited.size() < MAX_GROUP_TOGGLE) {
            BlockPos pos = queue.removeFirst();
            if (!visited.add(pos)) {
                continue;
            }

            BlockState state = level.m_8055_(pos);
            if (!(state.m_60734_() instanceof GunDisplayCaseBlock) || state.m_61143_(FACING) != facing) {
                continue;
            }
            if (state.m_61143_(LOCKED) != locked) {
                // Only LOCKED changes, so the link flags that queueConnectedCases reads next stay
                // intact for the rest of the walk.
                level.m_7731_(pos, state.m_61124_(LOCKED, locked), LOCK_UPDATE_FLAGS);
            }

            queueConnectedCases(queue, pos, state, facing);
        }
    }

    /**
     * Adds one neighbour for each set link flag. Duplicates and dead ends are filtered later by
     * the caller's visited set and type and facing checks.
     */
    private static void queueConnectedCases(ArrayDeque<BlockPos> queue, BlockPos pos, BlockState state, Direction facing) {
        if (state.m_61143_(LEFT)) {
            queue.add(pos.m_121945_(leftOf(facing)));
        }
        if (state.m_61143_(RIGHT)) {
            queue.add(pos.m_121945_(rightOf(facing)));
        }
        if (state.m_61143_(UP)) {
            queue.add(pos.m_7494_());
        }
        if (state.m_61143_(DOWN)) {
            queue.add(pos.m_7495_());
        }
    }
}
