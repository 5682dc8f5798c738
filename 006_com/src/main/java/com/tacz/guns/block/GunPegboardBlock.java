/*
 * Defines a thin metal board block that hangs on one horizontal side and can bend into a two-sided
 * corner, holding items in grid slots kept by its block entity. Placement picks a facing from the
 * clicked face or from the board that was clicked on, then derives STRAIGHT or a corner shape from
 * neighbouring boards, and updateShape keeps that shape current as neighbours change. Right clicks
 * put the held item into an empty slot or turn a filled one, and left clicks take it out; both
 * find the slot through GunPegboardSlotHelper from the hit point. Drops and pick-block copy the
 * board's colour onto the item.
 */
package com.tacz.guns.block;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.tacz.guns.block.entity.GunPegboardBlockEntity;
import com.tacz.guns.config.util.GunPegboardItemConfigRead;
import com.tacz.guns.item.GunPegboardItem;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * 枪械墙板。
 * 每面 16 个展示位，带转角时第二面再有 16 个。
 */
public class GunPegboardBlock extends BaseEntityBlock {
    /**
     * FACING is the way the board's front surface looks out; the plate itself lies against the
     * opposite side of the block space, as the shapes below show.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty DYED = BooleanProperty.create("dyed");
    /**
     * SHAPE is relative to FACING: a corner's second plate faces FACING turned by
     * PegboardShape.getCornerFacing, so turning the block never needs to change it.
     */
    public static final EnumProperty<PegboardShape> SHAPE = EnumProperty.create("shape", PegboardShape.class);

    /**
     * Each plate is 3 pixels thick and sits on the side opposite its facing; a north-facing plate
     * fills z 13 to 16, so its front surface lies 3/16 from the back edge, which
     * GunPegboardSlotHelper relies on.
     */
    private static final VoxelShape NORTH_SHAPE = Block.box(0.0, 0.0, 13.0, 16.0, 16.0, 16.0);
    private static final VoxelShape SOUTH_SHAPE = Block.box(0.0, 0.0, 0.0, 16.0, 16.0, 3.0);
    private static final VoxelShape WEST_SHAPE = Block.box(13.0, 0.0, 0.0, 16.0, 16.0, 16.0);
    private static final VoxelShape EAST_SHAPE = Block.box(0.0, 0.0, 0.0, 3.0, 16.0, 16.0);

    /**
     * Encodes the block properties plus the glowing flag, so a glowing variant comes back from the
     * codec still glowing.
     */
    public static final MapCodec<GunPegboardBlock> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(propertiesCodec(),
            Codec.BOOL.fieldOf("glowing").forGetter(GunPegboardBlock::isGlowing)).apply(instance, GunPegboardBlock::new));

    /**
     * Fixed per block instance; it only feeds the light level set in the constructor.
     */
    private final boolean glowing;

    public GunPegboardBlock(BlockBehaviour.Properties properties) {
        this(properties, false);
    }

    public GunPegboardBlock(BlockBehaviour.Properties properties, boolean glowing) {
        // Material, sound, hardness and light set here override whatever the caller passed in.
        // noOcclusion is needed because the block fills only part of its space, and pistons
        // destroy it instead of pushing it. A glowing board emits light 10 in every state.
        super(properties
                .mapColor(MapColor.METAL)
                .sound(SoundType.METAL)
                .strength(5.0F, 6.0F)
                .noOcclusion()
                .lightLevel(state -> glowing ? 10 : 0)
                .pushReaction(PushReaction.DESTROY));
        this.glowing = glowing;
        // New states start facing north, undyed and straight; placement then sets facing and
        // shape.
        this.registerDefaultState(this.getStateDefinition().any()
                .setValue(FACING, Direction.NORTH)
                .setValue(DYED, false)
                .setValue(SHAPE, PegboardShape.STRAIGHT));
    }

    @Override
    protected MapCodec<GunPegboardBlock> codec() {
        return CODEC;
    }

    public boolean isGlowing() {
        return this.glowing;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, DYED, SHAPE);
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GunPegboardBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The block behind the clicked face is the one that was clicked on, so when it is a board
        // the new board lines up with it instead of simply facing out from the clicked face.
        Direction clickedFace = context.getClickedFace();
        BlockPos target = context.getClickedPos().relative(clickedFace.getOpposite());
        BlockState targetState = context.getLevel().getBlockState(target);

        BlockState state;
        if (!context.replacingClickedOnBlock() && targetState.getBlock() instanceof GunPegboardBlock) {
            Direction targetFacing = targetState.getValue(FACING);
            // 点在转角墙板的第二面上时，按第二面的朝向来算。
            if (GunPegboardSlotHelper.hasCorner(targetState)
                    && clickedFace == targetState.getValue(SHAPE).getCornerFacing(targetFacing)) {
                targetFacing = clickedFace;
            }
            Direction playerFacing = context.getHorizontalDirection();
            // If the player looks along the target's facing axis, the new board copies that
            // facing; otherwise it turns to face the player. Example: target faces north and the
            // player looks east, so the axes differ and the new board faces west.
            Direction placedFacing = playerFacing.getAxis() == targetFacing.getAxis()
                    ? targetFacing
                    : playerFacing.getOpposite();
            state = defaultBlockState().setValue(FACING, placedFacing);
        } else if (clickedFace.getAxis() == Direction.Axis.Y) {
            // 点在顶面或底面时朝向玩家。
            state = defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
        } else {
            // On a side face the board faces out from the wall it is hung on.
            state = defaultBlockState().setValue(FACING, clickedFace);
        }
        // Shape is worked out only after facing is set, because getConnectedShape reads FACING
        // from this state.
        return state.setValue(SHAPE, getConnectedShape(state, context.getLevel(), context.getClickedPos()));
    }

    /**
     * Looks at the block in front of the board's face. If that is a board turned a quarter to one
     * side, the result is a corner whose second plate faces the same way, unless a board on the
     * other side continues this one straight, which keeps it STRAIGHT. Example: facing north, a
     * west-facing board to the north and no north-facing board to the east gives CORNER_LEFT.
     */
    private PegboardShape getConnectedShape(BlockState state, BlockGetter level, BlockPos pos) {
        Direction facing = state.getValue(FACING);
        BlockState front = level.getBlockState(pos.relative(facing));
        if (front.getBlock() instanceof GunPegboardBlock) {
            Direction otherFacing = front.getValue(FACING);
            if (otherFacing == facing.getCounterClockWise()
                    && !hasStraightConnection(level, pos.relative(facing.getClockWise()), facing)) {
                return PegboardShape.CORNER_LEFT;
            }
            if (otherFacing == facing.getClockWise()
                    && !hasStraightConnection(level, pos.relative(facing.getCounterClockWise()), facing)) {
                return PegboardShape.CORNER_RIGHT;
            }
        }
        return PegboardShape.STRAIGHT;
    }

    /**
     * True when pos holds a board with exactly the given facing, meaning the wall runs straight on
     * through that neighbour.
     */
    private static boolean hasStraightConnection(BlockGetter level, BlockPos pos, Direction facing) {
        BlockState neighbor = level.getBlockState(pos);
        return neighbor.getBlock() instanceof GunPegboardBlock && neighbor.getValue(FACING) == facing;
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        // Any neighbour change recomputes the corner, so adding or removing a board beside or in
        // front of this one reshapes it; facing is never changed here.
        return state.setValue(SHAPE, getConnectedShape(state, level, pos));
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Only FACING turns; SHAPE is stored relative to it and stays valid.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring reverses handedness, so a left corner becomes a right one while the facing
        // itself is mirrored.
        if (mirror == Mirror.NONE) {
            return state;
        }
        PegboardShape shape = switch (state.getValue(SHAPE)) {
            case CORNER_LEFT -> PegboardShape.CORNER_RIGHT;
            case CORNER_RIGHT -> PegboardShape.CORNER_LEFT;
            case STRAIGHT -> PegboardShape.STRAIGHT;
        };
        return state.setValue(FACING, mirror.mirror(state.getValue(FACING))).setValue(SHAPE, shape);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // Both click paths share use; a click with no item is treated as the main hand.
        return use(state, level, pos, player, hand, hit);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        return use(state, level, pos, player, InteractionHand.MAIN_HAND, hit);
    }

    private InteractionResult use(BlockState state, Level level, BlockPos pos,
                                  Player player, InteractionHand hand, BlockHitResult hit) {
        // The debug stick, another board item (so it can be placed against this board) and
        // sneaking all fall through to vanilla handling without touching any slot.
        if (player.getItemInHand(hand).is(Items.DEBUG_STICK)) {
            return InteractionResult.PASS;
        }
        if (player.getItemInHand(hand).getItem() instanceof GunPegboardItem) {
            return InteractionResult.PASS;
        }
        if (player.isShiftKeyDown()) {
            return InteractionResult.PASS;
        }
        // A hit off the front surfaces or on a blocked corner column yields no slot and is
        // ignored.
        int slot = GunPegboardSlotHelper.getSlot(state, pos, hit.getLocation());
        if (slot < 0) {
            return InteractionResult.PASS;
        }
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity instanceof GunPegboardBlockEntity pegboard) {
            // The client answers SUCCESS without changing anything; all slot changes happen on the
            // server.
            if (level.isClientSide()) {
                return InteractionResult.SUCCESS;
            }
            ItemStack held = player.getItemInHand(hand);
            ItemStack stored = pegboard.getItem(slot);
            if (stored.isEmpty()) {
                // An empty slot takes the held item only when the config allows it and the block
                // entity accepts it; creative players keep their whole stack, others lose one.
                if (!held.isEmpty() && GunPegboardItemConfigRead.canPlace(held) && pegboard.setItem(slot, held)) {
                    if (!player.getAbilities().instabuild) {
                        held.shrink(1);
                    }
                    level.playSound(null, pos, SoundEvents.ITEM_FRAME_ADD_ITEM, SoundSource.BLOCKS, 1.0F, 1.0F);
                    return InteractionResult.CONSUME;
                }
                return InteractionResult.PASS;
            }
            // A filled slot is turned instead, and the held item is never placed into it.
            if (pegboard.rotateItem(slot)) {
                level.playSound(null, pos, SoundEvents.ITEM_FRAME_ROTATE_ITEM, SoundSource.BLOCKS, 1.0F, 1.0F);
                return InteractionResult.CONSUME;
            }
            return InteractionResult.PASS;
        }
        return InteractionResult.PASS;
    }

    /**
     * A left click takes the item out of the aimed slot and drops it in front of its face, as an item
     * frame gives up its item.
     */
    @Override
    protected void attack(BlockState state, Level level, BlockPos pos, Player player) {
        // attack gets no hit point, so the player's view is ray-cast again over their reach;
        // removal happens only if the player may build and that ray lands on this same block.
        if (player.mayBuild() && player.pick(player.blockInteractionRange(), 1.0F, false) instanceof BlockHitResult hit
                && hit.getType() == HitResult.Type.BLOCK && pos.equals(hit.getBlockPos())
                && level.getBlockEntity(pos) instanceof GunPegboardBlockEntity pegboard
                && pegboard.removeItem(GunPegboardSlotHelper.getSlot(state, pos, hit.getLocation()), true)) {
            level.playSound(null, pos, SoundEvents.ITEM_FRAME_REMOVE_ITEM, SoundSource.BLOCKS, 1.0F, 1.0F);
        }
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // A corner's outline is the union of both plates; a north-facing CORNER_LEFT adds the
        // west-facing plate at x 13 to 16, forming an L.
        VoxelShape plate = getPlateShape(state.getValue(FACING));
        if (state.getValue(SHAPE) == PegboardShape.STRAIGHT) {
            return plate;
        }
        return Shapes.or(plate, getPlateShape(state.getValue(SHAPE).getCornerFacing(state.getValue(FACING))));
    }

    private static VoxelShape getPlateShape(Direction facing) {
        return switch (facing) {
            case SOUTH -> SOUTH_SHAPE;
            case WEST -> WEST_SHAPE;
            case EAST -> EAST_SHAPE;
            case NORTH -> NORTH_SHAPE;
            // FACING only holds horizontal values, so this branch is not reached.
            default -> Shapes.block();
        };
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Players collide with the same thin plates they can click.
        return getShape(state, level, pos, context);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder builder) {
        List<ItemStack> drops = super.getDrops(state, builder);
        // A colour of at least zero counts as set. Inherited colour is not written back, so the
        // dropped item carries only colour applied on the board.
        if (builder.getOptionalParameter(LootContextParams.BLOCK_ENTITY) instanceof GunPegboardBlockEntity pegboard) {
            // Without a block entity in the loot context the loop is skipped; only stacks of this
            // board's own item are tinted, and other drops pass through unchanged.
            for (ItemStack drop : drops) {
                if (drop.is(this.asItem())
                        && pegboard.getColor() >= 0
                        && !pegboard.hasInheritedColor()) {
                    GunPegboardItem.setColor(drop, pegboard.getColor());
                }
            }
        }
        return drops;
    }

    @Override
    protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
        // Unlike getDrops, pick-block copies any colour of at least zero, inherited or not.
        ItemStack stack = new ItemStack(this.asItem());
        if (level.getBlockEntity(pos) instanceof GunPegboardBlockEntity pegboard && pegboard.getColor() >= 0) {
            GunPegboardItem.setColor(stack, pegboard.getColor());
        }
        return stack;
    }
}
