package com.tacz.guns.block;

import com.tacz.guns.block.entity.GunPegboardBlockEntity;
import com.tacz.guns.config.util.GunPegboardItemConfigRead;
import com.tacz.guns.item.GunPegboardItem;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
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
import net.minecraft.world.level.block.state.properties.DirectionProperty;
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
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    public static final BooleanProperty DYED = BooleanProperty.m_61465_("dyed");
    public static final EnumProperty<PegboardShape> SHAPE = EnumProperty.m_61587_("shape", PegboardShape.class);

    private static final VoxelShape NORTH_SHAPE = Block.m_49796_(0.0, 0.0, 13.0, 16.0, 16.0, 16.0);
    private static final VoxelShape SOUTH_SHAPE = Block.m_49796_(0.0, 0.0, 0.0, 16.0, 16.0, 3.0);
    private static final VoxelShape WEST_SHAPE = Block.m_49796_(13.0, 0.0, 0.0, 16.0, 16.0, 16.0);
    private static final VoxelShape EAST_SHAPE = Block.m_49796_(0.0, 0.0, 0.0, 3.0, 16.0, 16.0);

    private final boolean glowing;

    public GunPegboardBlock() {
        this(false);
    }

    public GunPegboardBlock(boolean glowing) {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283906_)
                .m_60918_(SoundType.f_56743_)
                .m_60913_(5.0F, 6.0F)
                .m_60955_()
                .m_60953_(state -> glowing ? 10 : 0));
        this.glowing = glowing;
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(DYED, false)
                .m_61124_(SHAPE, PegboardShape.STRAIGHT));
    }

    public boolean isGlowing() {
        return this.glowing;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, DYED, SHAPE);
    }

    @Override
    @Nullable
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new GunPegboardBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) {
        Direction clickedFace = context.m_43719_();
        // The block the click landed on sits one step back from the placement position, against
        // the clicked face.
        BlockPos target = context.m_8083_().m_121945_(clickedFace.m_122424_());
        BlockState targetState = context.m_43725_().m_8055_(target);

        BlockState state;
        // Clicking an existing pegboard, without replacing it, copies its facing when the player
        // looks along the same axis. Otherwise the new board faces the player, so boards joined
        // side by side line up.
        if (!context.m_7058_() && targetState.m_60734_() instanceof GunPegboardBlock) {
            Direction targetFacing = targetState.m_61143_(FACING);
            // 点在转角墙板的第二面上时，按第二面的朝向来算。
            if (GunPegboardSlotHelper.hasCorner(targetState)
                    && clickedFace == targetState.m_61143_(SHAPE).getCornerFacing(targetFacing)) {
                targetFacing = clickedFace;
            }
            Direction playerFacing = context.m_8125_();
            // Example: the target faces NORTH and the player looks SOUTH. The axes match, so the
            // board faces NORTH. If the player looks EAST instead, the board faces WEST.
            Direction placedFacing = playerFacing.m_122434_() == targetFacing.m_122434_()
                    ? targetFacing
                    : playerFacing.m_122424_();
            state = m_49966_().m_61124_(FACING, placedFacing);
        } else if (clickedFace.m_122434_() == Direction.Axis.Y) {
            // 点在顶面或底面时朝向玩家。
            state = m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
        } else {
            state = m_49966_().m_61124_(FACING, clickedFace);
        }
        // The shape is worked out right away, so a board placed next to another one can start as a
        // corner.
        return state.m_61124_(SHAPE, getConnectedShape(state, context.m_43725_(), context.m_8083_()));
    }

    /**
     * A corner forms only when the block in front is a pegboard turned a quarter turn from this
     * one. It also needs that no board on the matching side continues this board in a straight
     * line; a straight run takes priority over a corner.
     */
    private PegboardShape getConnectedShape(BlockState state, BlockGetter level, BlockPos pos) {
        Direction facing = state.m_61143_(FACING);
        BlockState front = level.m_8055_(pos.m_121945_(facing));
        if (front.m_60734_() instanceof GunPegboardBlock) {
            Direction otherFacing = front.m_61143_(FACING);
            if (otherFacing == facing.m_122428_()
                    && !hasStraightConnection(level, pos.m_121945_(facing.m_122427_()), facing)) {
                return PegboardShape.CORNER_LEFT;
            }
            if (otherFacing == facing.m_122427_()
                    && !hasStraightConnection(level, pos.m_121945_(facing.m_122428_()), facing)) {
                return PegboardShape.CORNER_RIGHT;
            }
        }
        return PegboardShape.STRAIGHT;
    }

    private static boolean hasStraightConnection(BlockGetter level, BlockPos pos, Direction facing) {
        BlockState neighbor = level.m_8055_(pos);
        return neighbor.m_60734_() instanceof GunPegboardBlock && neighbor.m_61143_(FACING) == facing;
    }

    /**
     * The shape is worked out again on every neighbour update, whatever the direction. This way
     * corners form and break as nearby boards are placed or removed.
     */
    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level,
                              BlockPos pos, BlockPos neighborPos) {
        return state.m_61124_(SHAPE, getConnectedShape(state, level, pos));
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    /**
     * Mirroring swaps left and right corners, so the second face stays on the mirrored side.
     */
    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        if (mirror == Mirror.NONE) {
            return state;
        }
        PegboardShape shape = switch (state.m_61143_(SHAPE)) {
            case CORNER_LEFT -> PegboardShape.CORNER_RIGHT;
            case CORNER_RIGHT -> PegboardShape.CORNER_LEFT;
            case STRAIGHT -> PegboardShape.STRAIGHT;
        };
        return state.m_61124_(FACING, mirror.m_54848_(state.m_61143_(FACING))).m_61124_(SHAPE, shape);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                     Player player, InteractionHand hand, BlockHitResult hit) {
        // The item checked here passes through to its own use. So does a held pegboard item, so
        // the player can place next to the board instead of interacting with it.
        if (player.m_21120_(hand).m_150930_(Items.f_42751_)) {
            return InteractionResult.PASS;
        }
        if (player.m_21120_(hand).m_41720_() instanceof GunPegboardItem) {
            return InteractionResult.PASS;
        }
        // Sneaking always passes through, so sneak-use does not touch the stored items.
        if (player.m_6144_()) {
            return InteractionResult.PASS;
        }
        int slot = GunPegboardSlotHelper.getSlot(state, pos, hit.m_82450_());
        if (slot < 0) {
            return InteractionResult.PASS;
        }
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof GunPegboardBlockEntity pegboard) {
            // The client reports success without changing anything. The server alone places or
            // rotates items.
            if (level.m_5776_()) {
                return InteractionResult.SUCCESS;
            }
            ItemStack held = player.m_21120_(hand);
            ItemStack stored = pegboard.getItem(slot);
            // An empty slot takes one item from the hand, if the config allows it and the block
            // entity accepts it. Creative mode does not use up the held stack.
            if (stored.m_41619_()) {
                if (!held.m_41619_() && GunPegboardItemConfigRead.canPlace(held) && pegboard.setItem(slot, held)) {
                    if (!player.m_150110_().f_35937_) {
                        held.m_41774_(1);
                    }
                    level.m_5594_(null, pos, SoundEvents.f_12013_, SoundSource.BLOCKS, 1.0F, 1.0F);
                    return InteractionResult.CONSUME;
                }
                return InteractionResult.PASS;
            }
            // A slot that already holds an item rotates it rather than swapping it. Taking the
            // item out is not handled here.
            if (pegboard.rotateItem(slot)) {
                level.m_5594_(null, pos, SoundEvents.f_12017_, SoundSource.BLOCKS, 1.0F, 1.0F);
                return InteractionResult.CONSUME;
            }
            return InteractionResult.PASS;
        }
        return InteractionResult.PASS;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // A corner board combines its own plate with the plate of the second face. Collision uses
        // the same shape.
        VoxelShape plate = getPlateShape(state.m_61143_(FACING));
        if (state.m_61143_(SHAPE) == PegboardShape.STRAIGHT) {
            return plate;
        }
        return Shapes.m_83110_(plate, getPlateShape(state.m_61143_(SHAPE).getCornerFacing(state.m_61143_(FACING))));
    }

    private static VoxelShape getPlateShape(Direction facing) {
        return switch (facing) {
            case SOUTH -> SOUTH_SHAPE;
            case WEST -> WEST_SHAPE;
            case EAST -> EAST_SHAPE;
            case NORTH -> NORTH_SHAPE;
            // Only horizontal facings are ever placed. The full-block fallback exists only so the
            // switch is complete.
            default -> Shapes.m_83144_();
        };
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return m_5940_(state, level, pos, context);
    }

    @Override
    public void m_6810_(BlockState oldState, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Items drop only when the block itself changes, not on a state-only change such as a
        // shape update. Otherwise reshaping a corner would spill the stored items.
        if (!oldState.m_60713_(newState.m_60734_())) {
            BlockEntity blockEntity = level.m_7702_(pos);
            if (blockEntity instanceof GunPegboardBlockEntity pegboard) {
                // This runs before the super call, while the block entity still exists.
                pegboard.dropAllItems();
            }
        }
        super.m_6810_(oldState, level, pos, newState, movedByPiston);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
        List<ItemStack> drops = super.m_49635_(state, builder);
        // A colour of at least zero counts as set. Inherited colour is not written back, so the
        // dropped item carries only colour applied on the board. The cast relies on this block's
        // item being dyeable.
        if (builder.m_287159_(LootContextParams.f_81462_) instanceof GunPegboardBlockEntity pegboard) {
            for (ItemStack drop : drops) {
                if (drop.m_150930_(this.m_5456_())
                        && pegboard.getColor() >= 0
                        && !pegboard.hasInheritedColor()) {
                    ((DyeableLeatherItem) drop.m_41720_()).m_41115_(drop, pegboard.getColor());
                }
            }
        }
        return drops;
    }

    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target, BlockGetter level,
                                       BlockPos pos, Player player) {
        ItemStack stack = new ItemStack(this.m_5456_());
        // Pick-block copies any set colour, inherited or not. Drops behave differently.
        if (level.m_7702_(pos) instanceof GunPegboardBlockEntity pegboard && pegboard.getColor() >= 0) {
            ((DyeableLeatherItem) stack.m_41720_()).m_41115_(stack, pegboard.getColor());
        }
        return stack;
    }

    @Override
    public PushReaction getPistonPushReaction(BlockState state) {
        // Pushed boards break, which runs the removal path and drops the stored items.
        return PushReaction.DESTROY;
    }
}
