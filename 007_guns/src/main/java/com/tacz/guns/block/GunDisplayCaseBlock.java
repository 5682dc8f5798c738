/*
 * Runs a wall- or floor-mounted gun display case whose block state keeps a horizontal facing, a
 * lock flag and four link flags (left, right, up, down) that join it to neighbouring cases with
 * the same facing. Placement picks a facing and link flags, and onPlace then writes the matching
 * flags onto the linked neighbours so both sides agree. updateShape only ever clears a link flag,
 * once the neighbour on that side stops being a matching case. Sneak-clicking flips the lock for
 * the whole linked group, found by a breadth-first walk over the link flags. Unlocked cases let
 * players insert or rotate items in slots kept by the block entity.
 */
package com.tacz.guns.block;

import com.mojang.serialization.MapCodec;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.block.entity.GunDisplayCaseBlockEntity;
import com.tacz.guns.config.util.GunPegboardItemConfigRead;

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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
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
    /**
     * Built through simpleCodec from the constructor that takes block properties.
     */
    public static final MapCodec<GunDisplayCaseBlock> CODEC = simpleCodec(GunDisplayCaseBlock::new);

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty LOCKED = BooleanProperty.create("locked");
    /**
     * LEFT and RIGHT are relative to FACING, resolved by leftOf and rightOf; UP and DOWN are world
     * directions.
     */
    public static final BooleanProperty LEFT = BooleanProperty.create("left");
    public static final BooleanProperty RIGHT = BooleanProperty.create("right");
    public static final BooleanProperty UP = BooleanProperty.create("up");
    public static final BooleanProperty DOWN = BooleanProperty.create("down");

    /**
     * Caps how many positions one breadth-first walk may visit; positions that turn out not to be
     * matching cases still count toward it.
     */
    private static final int MAX_GROUP_TOGGLE = 512;
    /**
     * Has no neighbour-update flag, so lock and link writes reach clients without triggering
     * updateShape on the cases around them.
     */
    private static final int LOCK_UPDATE_FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;
    /**
     * Locked outline is the 12-pixel-deep body against the back of the block, which is the side
     * opposite FACING; for NORTH that is z 4 to 16.
     */
    private static final VoxelShape NORTH_LOCKED_SHAPE = Block.box(0, 0, 4, 16, 16, 16);
    private static final VoxelShape SOUTH_LOCKED_SHAPE = Block.box(0, 0, 0, 16, 16, 12);
    private static final VoxelShape WEST_LOCKED_SHAPE = Block.box(4, 0, 0, 16, 16, 16);
    private static final VoxelShape EAST_LOCKED_SHAPE = Block.box(0, 0, 0, 12, 16, 16);

    /**
     * The 3-pixel back panel, used as the outline while unlocked.
     */
    private static final VoxelShape NORTH_BACK_PANEL_SHAPE = Block.box(0, 0, 13, 16, 16, 16);
    private static final VoxelShape SOUTH_BACK_PANEL_SHAPE = Block.box(0, 0, 0, 16, 16, 3);
    private static final VoxelShape WEST_BACK_PANEL_SHAPE = Block.box(13, 0, 0, 16, 16, 16);
    private static final VoxelShape EAST_BACK_PANEL_SHAPE = Block.box(0, 0, 0, 3, 16, 16);

    /**
     * The open collision shape is the back panel plus four 1-pixel frame walls around the body
     * depth, which leaves the inside of the frame hollow.
     */
    private static final VoxelShape NORTH_OPEN_SHAPE = Shapes.or(NORTH_BACK_PANEL_SHAPE,
            Block.box(0, 0, 4, 1, 16, 16),
            Block.box(15, 0, 4, 16, 16, 16),
            Block.box(0, 0, 4, 16, 1, 16),
            Block.box(0, 15, 4, 16, 16, 16));
    private static final VoxelShape SOUTH_OPEN_SHAPE = Shapes.or(SOUTH_BACK_PANEL_SHAPE,
            Block.box(0, 0, 0, 1, 16, 12),
            Block.box(15, 0, 0, 16, 16, 12),
            Block.box(0, 0, 0, 16, 1, 12),
            Block.box(0, 15, 0, 16, 16, 12));
    private static final VoxelShape WEST_OPEN_SHAPE = Shapes.or(WEST_BACK_PANEL_SHAPE,
            Block.box(4, 0, 0, 16, 16, 1),
            Block.box(4, 0, 15, 16, 16, 16),
            Block.box(4, 0, 0, 16, 1, 16),
            Block.box(4, 15, 0, 16, 16, 16));
    private static final VoxelShape EAST_OPEN_SHAPE = Shapes.or(EAST_BACK_PANEL_SHAPE,
            Block.box(0, 0, 0, 12, 16, 1),
            Block.box(0, 0, 15, 12, 16, 16),
            Block.box(0, 0, 0, 12, 1, 16),
            Block.box(0, 15, 0, 12, 16, 16));

    /**
     * Hardness 0.5 with blast resistance 1200; noOcclusion stops the case hiding the faces of
     * blocks behind it.
     */
    public GunDisplayCaseBlock() {
        this(BlockBehaviour.Properties.of()
                .mapColor(MapColor.METAL)
                .sound(SoundType.GLASS)
                .strength(0.5f, 1200.0F)
                .noOcclusion());
    }

    public GunDisplayCaseBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // New states start facing north, locked and with no links.
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(LOCKED, true)
                .setValue(LEFT, false)
                .setValue(RIGHT, false)
                .setValue(UP, false)
                .setValue(DOWN, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LOCKED, LEFT, RIGHT, UP, DOWN);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GunDisplayCaseBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Direction clickedFace = context.getClickedFace();
        // The existing block the player clicked against, found one step back through the clicked
        // face.
        BlockPos clickedPos = pos.relative(clickedFace.getOpposite());
        BlockState clickedState = level.getBlockState(clickedPos);

        // 查看目标方块是否是 GDC，以便判断放置思路是附着在已放置的 GDC 上，还是贴着地板/墙放置。
        boolean clickedDisplayCase = clickedState.getBlock() instanceof GunDisplayCaseBlock;

        // 如果点击目标是 GDC，继承该 GDC 的朝向。否则将促使其朝向指向玩家。
        Direction facing = getPlacementFacing(context, clickedState, clickedDisplayCase);

        // 这里实际上只需要处理面朝向，其他参数更改可能导致意外的行为。
        BlockState state = this.defaultBlockState().setValue(FACING, facing);

        // Sneaking places a standalone case: all link flags keep their false defaults, and only
        // facing is set.
        if (context.isSecondaryUseActive()) {
            return state;
        }

        // 如果玩家的放置方式是附着在同朝向的 GDC 上，那么为了直接达到组合状态，我们需要单独处理。
        Set<BlockPos> forceConnectedPositions = clickedDisplayCase
                ? collectConnectedCases(level, clickedPos, facing)
                : null;
        // 应用新的放置方块，更新组合状态。
        return updateConnections(level, pos, state, forceConnectedPositions);
    }

    /**
     * Never adds a link, only removes one. The flag for the changed side is cleared when the new
     * neighbour is not a case with the same facing. Changes in front or behind map to no property
     * and leave the state as it is.
     */
    @Override
    public BlockState updateShape(BlockState state, Direction direction, BlockState facingState, LevelAccessor level, BlockPos currentPos, BlockPos facingPos) {
        BooleanProperty property = propertyForDirection(state.getValue(FACING), direction);
        if (property == null || !state.getValue(property) || connectsTo(state, facingState)) {
            return state;
        }
        return state.setValue(property, false);
    }

    /**
     * Only FACING turns; the link flags are relative to it, so they keep their meaning within a
     * rotated structure.
     */
    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    /**
     * Only on the server and only when the block is newly placed rather than changing state, so
     * lock toggles and link edits do not sync again.
     */
    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        if (!level.isClientSide() && !oldState.is(state.getBlock())) {
            syncConnectedNeighbors(level, pos, state);
        }
    }

    /**
     * Maps the shared interact result to the item form; PASS and any unlisted result become
     * PASS_TO_DEFAULT_BLOCK_INTERACTION, which lets the game fall back to useWithoutItem.
     */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        InteractionResult result = interact(state, level, pos, player, hand, hit);
        return switch (result) {
            case SUCCESS, SUCCESS_NO_ITEM_USED -> ItemInteractionResult.SUCCESS;
            case CONSUME -> ItemInteractionResult.CONSUME;
            case CONSUME_PARTIAL -> ItemInteractionResult.CONSUME_PARTIAL;
            case FAIL -> ItemInteractionResult.FAIL;
            default -> ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        };
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Always passes the main hand, so the held-item checks in interact read the main-hand
        // stack.
        return interact(state, level, pos, player, InteractionHand.MAIN_HAND, hit);
    }

    /**
     * Steps run in order: a sneak toggles the lock; a locked case swallows the click; otherwise
     * the hit point picks a slot, and the server inserts into an empty slot or rotates a filled
     * one. The client stops before changing anything and reports success.
     */
    private InteractionResult interact(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        ItemStack held = player.getItemInHand(hand);
        boolean holdingGun = held.getItem() instanceof IGun;

        // The gun check reads the main hand, not the hand passed in, so sneak-clicking with a gun
        // there never toggles the lock.
        if (player.isShiftKeyDown()) {
            if (player.getMainHandItem().getItem() instanceof IGun) {
                return InteractionResult.PASS; // 手上拿枪，直接忽略
            }
            toggleLockFromInteraction(level, pos, state);
            return InteractionResult.sidedSuccess(level.isClientSide());
        }

        if (state.getValue(LOCKED)) {
            // Empty hand or gun gives success; any other item, such as a block, passes so it can
            // still be used normally.
            return !held.isEmpty() && !holdingGun ? InteractionResult.PASS : InteractionResult.sidedSuccess(level.isClientSide());
        }

        // A negative slot means the hit point matched no slot.
        int slot = GunDisplayCaseSlotHelper.getSlot(state, pos, hit.getLocation());
        if (slot < 0) {
            return InteractionResult.PASS;
        }

        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (!(blockEntity instanceof GunDisplayCaseBlockEntity displayCase)) {
            return InteractionResult.PASS;
        }

        // The client only predicts success; the block entity changes only on the server.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        ItemStack stored = displayCase.getItem(slot);
        if (stored.isEmpty()) {
            // The config check runs before setItem, so refused items are never stored; creative
            // players keep their stack.
            if (!held.isEmpty() && GunPegboardItemConfigRead.canPlace(held) && displayCase.setItem(slot, held)) {
                if (!player.getAbilities().instabuild) {
                    held.shrink(1);
                }
                level.playSound(null, pos, SoundEvents.ITEM_FRAME_ADD_ITEM, SoundSource.BLOCKS, 1, 1);
                return InteractionResult.CONSUME;
            }
            // Clicking an empty slot with an empty hand is consumed; an item that could not be
            // placed passes on.
            return held.isEmpty() ? InteractionResult.CONSUME : InteractionResult.PASS;
        }

        // A filled slot is rotated rather than removed; if rotateItem refuses, the click passes.
        if (displayCase.rotateItem(slot)) {
            level.playSound(null, pos, SoundEvents.ITEM_FRAME_ROTATE_ITEM, SoundSource.BLOCKS, 1, 1);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    /**
     * When unlocked, the outline shrinks to the back panel, so hit points handed to the slot
     * lookup lie on that panel. The default branches cover vertical directions, which
     * HORIZONTAL_FACING never holds.
     */
    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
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

    /**
     * A locked case collides as its solid outline; an open one uses the hollow frame.
     */
    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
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

    /**
     * Items drop only when the block becomes a different block. Lock and link changes keep the
     * same block and keep the contents. This runs before super, while the block entity is still
     * present.
     */
    @Override
    public void onRemove(BlockState oldState, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!oldState.is(newState.getBlock())) {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof GunDisplayCaseBlockEntity displayCase) {
                displayCase.dropAllItems();
            }
        }
        super.onRemove(oldState, level, pos, newState, movedByPiston);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    /**
     * Pistons break the case instead of moving it, so removal goes through onRemove and drops the
     * stored items.
     */
    @Override
    public PushReaction getPistonPushReaction(BlockState state) {
        return PushReaction.DESTROY;
    }

    /**
     * 返回应该应用到放置状态的 GDC 连接属性。
     */
    private BlockState updateConnections(LevelAccessor level, BlockPos pos, BlockState state, @Nullable Set<BlockPos> forceConnectedPositions) {
        // Each link flag is worked out on its own; front and back never link.
        Direction facing = state.getValue(FACING);
        return state
                .setValue(LEFT, shouldAutoConnectTo(level, pos, state, leftOf(facing), forceConnectedPositions))
                .setValue(RIGHT, shouldAutoConnectTo(level, pos, state, rightOf(facing), forceConnectedPositions))
                .setValue(UP, shouldAutoConnectTo(level, pos, state, Direction.UP, forceConnectedPositions))
                .setValue(DOWN, shouldAutoConnectTo(level, pos, state, Direction.DOWN, forceConnectedPositions));
    }

    /**
     * Clicking a case copies its facing. On a floor or ceiling the case faces the player. On a
     * wall it takes the clicked face, which points away from the wall, so the back panel sits
     * against it.
     */
    private static Direction getPlacementFacing(BlockPlaceContext context, BlockState clickedState, boolean clickedDisplayCase) {
        if (clickedDisplayCase) {
            return clickedState.getValue(FACING);
        }

        Direction clickedFace = context.getClickedFace();
        return clickedFace.getAxis() == Direction.Axis.Y
                ? context.getHorizontalDirection().getOpposite()
                : clickedFace;
    }

    /**
     * A neighbour links only if it is a case with the same facing and is either in the forced
     * group or already has its own flag pointing back here. Same facing means propertyForDirection
     * below never returns null. Example: beside a lone case with no flags, and with no forced
     * group, no link forms.
     */
    private static boolean shouldAutoConnectTo(LevelAccessor level, BlockPos pos, BlockState state, Direction direction, @Nullable Set<BlockPos> forceConnectedPositions) {
        BlockPos neighborPos = pos.relative(direction);
        BlockState neighborState = level.getBlockState(neighborPos);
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
     * Collects the clicked case's whole linked group by following link flags, so a new block links
     * to any group member it touches. Example: click the left case of a joined pair and place
     * above the right one, and the new block still links down.
     */
    private static Set<BlockPos> collectConnectedCases(LevelAccessor level, BlockPos start, Direction facing) {
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        Set<BlockPos> checked = new HashSet<>();
        Set<BlockPos> connected = new HashSet<>();
        queue.add(start);

        while (!queue.isEmpty() && checked.size() < MAX_GROUP_TOGGLE) {
            BlockPos pos = queue.removeFirst();
            // A position can be queued by several neighbours; later copies are skipped.
            if (!checked.add(pos)) {
                continue;
            }

            BlockState state = level.getBlockState(pos);
            // Flags are followed without checks, so each dequeued position is tested here.
            if (!(state.getBlock() instanceof GunDisplayCaseBlock) || state.getValue(FACING) != facing) {
                continue;
            }

            connected.add(pos);
            addConnectedCases(queue, pos, state);
        }

        return connected;
    }

    /**
     * Makes links two-way: for every flag set on the new state, the neighbour on that side gets
     * the reverse flag.
     */
    private static void syncConnectedNeighbors(Level level, BlockPos pos, BlockState state) {
        Direction facing = state.getValue(FACING);
        syncConnectedNeighbor(level, pos, state, leftOf(facing), LEFT);
        syncConnectedNeighbor(level, pos, state, rightOf(facing), RIGHT);
        syncConnectedNeighbor(level, pos, state, Direction.UP, UP);
        syncConnectedNeighbor(level, pos, state, Direction.DOWN, DOWN);
    }

    private static void syncConnectedNeighbor(Level level, BlockPos pos, BlockState state, Direction direction, BooleanProperty property) {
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
            // Only the one reverse flag is set; the neighbour's other flags and its lock state
            // stay as they are.
            level.setBlock(neighborPos, neighborState.setValue(neighborProperty, true), LOCK_UPDATE_FLAGS);
        }
    }

    /**
     * Lock state is ignored, so locked and unlocked cases with the same facing link together.
     */
    private static boolean connectsTo(BlockState state, BlockState neighbor) {
        return neighbor.getBlock() instanceof GunDisplayCaseBlock && neighbor.getValue(FACING) == state.getValue(FACING);
    }

    /**
     * Turns a world direction into the link flag it matches for the given facing. Example: facing
     * NORTH, WEST is LEFT and EAST is RIGHT; a case to the west sees this one to its EAST, which
     * is its RIGHT. Returns null for the facing axis.
     */
    @Nullable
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

    /**
     * Counter-clockwise seen from above, so NORTH gives WEST.
     */
    private static Direction leftOf(Direction facing) {
        return facing.getCounterClockWise();
    }

    private static Direction rightOf(Direction facing) {
        return facing.getClockWise();
    }

    /**
     * The new value is the inverse of the clicked case and is applied to every case in the group,
     * so a mixed group comes out uniform. The pitch reads the old state: 1.1 when unlocking, 0.9
     * when locking.
     */
    public void toggleLockFromInteraction(Level level, BlockPos pos, BlockState state) {
        if (level.isClientSide()) {
            return;
        }

        toggleLinkedCases(level, pos, !state.getValue(LOCKED));
        level.playSound(null, pos, SoundEvents.IRON_DOOR_OPEN, SoundSource.BLOCKS, 0.8f, state.getValue(LOCKED) ? 1.1f : 0.9f);
    }

    /**
     * Re-reads the start from the level rather than trusting a passed state, and only follows
     * cases with the start's facing.
     */
    private void toggleLinkedCases(Level level, BlockPos start, boolean locked) {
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
            if (!visited.add(pos)) {
                continue;
            }

            BlockState state = level.getBlockState(pos);
            if (!(state.getBlock() instanceof GunDisplayCaseBlock) || state.getValue(FACING) != facing) {
                continue;
            }

            // Cases already at the target value are not rewritten but are still walked through.
            if (state.getValue(LOCKED) != locked) {
                level.setBlock(pos, state.setValue(LOCKED, locked), LOCK_UPDATE_FLAGS);
            }
            addConnectedCases(queue, pos, state);
        }
    }

    /**
     * Returns at most four positions: sides whose flag is set and whose block is a case with the
     * same facing. The neighbour's reverse flag is not checked.
     */
    public List<BlockPos> getConnectedNeighbors(BlockGetter level, BlockPos pos, BlockState state) {
        List<BlockPos> neighbors = new ArrayList<>(4);
        addConnectedCases(neighbors, pos, state);
        neighbors.removeIf(neighbor -> !connectsTo(state, level.getBlockState(neighbor)));

        return neighbors;
    }

    /**
     * Adds one position per set flag without checking them; callers filter by block and facing.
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
