// Stand-in for Minecraft's BlockBehaviour: the block callbacks that blocks override, and the
// properties a block is made with.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        return state;
    }

    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state;
    }

    protected BlockState mirror(BlockState state, net.minecraft.world.level.block.Mirror mirror) {
        return state;
    }

    /** A left click on the block, before any breaking. */
    protected void attack(BlockState state, Level level, BlockPos pos, Player player) {
    }

    /** The stack that pick-block gives. */
    protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
        return new ItemStack(state.getBlock().asItem());
    }

    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }

    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.block();
    }

    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Here this is always the outline shape, unlike Minecraft, which gives an empty collision
        // shape for a block made with noCollission.
        return getShape(state, level, pos, context);
    }

    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    /** What the broken block drops: a roll of its loot table ("blocks/<id>") in the data the server loaded. */
    protected java.util.List<ItemStack> getDrops(BlockState state, net.minecraft.world.level.storage.loot.LootParams.Builder params) {
        return getLootTable().map(key -> params.getLevel().getServer().reloadableRegistries().getLootTable(key).getRandomItems(params))
                .orElse(java.util.List.of());
    }

    /** The block's loot table: "blocks/<path>" in its namespace; none for a block made without an id. */
    public java.util.Optional<ResourceKey<net.minecraft.world.level.storage.loot.LootTable>> getLootTable() {
        return java.util.Optional.ofNullable(properties.id()).map(id -> ResourceKey.create(net.minecraft.core.registries.Registries.LOOT_TABLE,
                net.minecraft.resources.Identifier.fromNamespaceAndPath(id.identifier().getNamespace(), "blocks/" + id.identifier().getPath())));
    }

    /** The block's properties in a codec: none are read back, a decoded block gets fresh ones. */
    protected static <B extends Block> com.mojang.serialization.codecs.RecordCodecBuilder<B, Properties> propertiesCodec() {
        return com.mojang.serialization.MapCodec.unit(Properties::of).forGetter(block -> block.properties);
    }

    protected boolean hasAnalogOutputSignal(BlockState state) {
        return false;
    }

    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos, Direction direction) {
        return 0;
    }

    /** Package-free entry points that the level and the host use to call the protected callbacks. */
    public static final class Calls {
        private Calls() {
        }

        public static InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                                  Player player, InteractionHand hand, BlockHitResult hit) {
            return state.getBlock().useItemOn(stack, state, level, pos, player, hand, hit);
        }

        public static InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                                       BlockHitResult hit) {
            return state.getBlock().useWithoutItem(state, level, pos, player, hit);
        }

        public static void attack(BlockState state, Level level, BlockPos pos, Player player) {
            state.getBlock().attack(state, level, pos, player);
        }

        public static BlockState updateShape(BlockState state, Level level, BlockPos pos, Direction direction,
                                             BlockPos neighborPos, BlockState neighborState) {
            return state.getBlock().updateShape(state, level, level, pos, direction, neighborPos, neighborState, level.getRandom());
        }

        public static java.util.List<ItemStack> getDrops(BlockState state, net.minecraft.world.level.storage.loot.LootParams.Builder params) {
            return state.getBlock().getDrops(state, params);
        }
    }

    public static class Properties {
        private ResourceKey<Block> id;
        private float destroyTime;
        private net.minecraft.world.level.material.MapColor mapColor = net.minecraft.world.level.material.MapColor.NONE;
        private net.minecraft.world.level.block.SoundType soundType = net.minecraft.world.level.block.SoundType.STONE;

        public static Properties of() {
            return new Properties();
        }

        public Properties setId(ResourceKey<Block> id) {
            this.id = id;
            return this;
        }

        public ResourceKey<Block> id() {
            return id;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            // The explosion resistance is ignored here, unlike Minecraft, which keeps it as the
            // block's resistance to explosions.
            this.destroyTime = destroyTime;
            return this;
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties noOcclusion() {
            // This has no effect here, unlike Minecraft, where it marks the block as not
            // occluding, so the faces of neighbouring blocks still render.
            return this;
        }

        /** The light the block gives off; not modelled, the level is dark. */
        public Properties lightLevel(java.util.function.ToIntFunction<BlockState> lightEmission) {
            return this;
        }

        public Properties mapColor(net.minecraft.world.level.material.MapColor mapColor) {
            this.mapColor = mapColor;
            return this;
        }

        public Properties sound(net.minecraft.world.level.block.SoundType soundType) {
            this.soundType = soundType;
            return this;
        }

        public Properties pushReaction(net.minecraft.world.level.material.PushReaction pushReaction) {
            // The push reaction is dropped here, unlike Minecraft, where it decides what a piston
            // does to the block.
            return this;
        }

        public float destroyTime() {
            return destroyTime;
        }
    }
}
