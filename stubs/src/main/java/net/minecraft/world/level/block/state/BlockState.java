// Stand-in for Minecraft's BlockState: a block with one value for each of its properties.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean isAir() {
        return block.isAir();
    }

    /** Whether the block is in the tag, as the data packs define it. */
    public boolean is(net.minecraft.tags.TagKey<Block> tag) {
        return net.minecraft.core.registries.BuiltInRegistries.BLOCK.wrapAsHolder(block).is(tag);
    }

    /** The block's hardness (its destroy time); negative for an unbreakable block. */
    public float getDestroySpeed(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) {
        return block.properties.destroyTime();
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        }
        return (T) values.get(property);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property) || !property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        }
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return new BlockState(block, changed);
    }

    public net.minecraft.world.phys.shapes.VoxelShape getCollisionShape(net.minecraft.world.level.BlockGetter level,
                                                                      net.minecraft.core.BlockPos pos) {
        return isAir() ? net.minecraft.world.phys.shapes.Shapes.empty()
                : block.getCollisionShape(this, level, pos, net.minecraft.world.phys.shapes.CollisionContext.empty());
    }

    public net.minecraft.world.level.block.RenderShape getRenderShape() {
        return isAir() ? net.minecraft.world.level.block.RenderShape.INVISIBLE : block.getRenderShape(this);
    }

    /** An opaque full cube: a model block whose collision shape is the whole block. */
    public boolean isSolidRender() {
        return getRenderShape() == net.minecraft.world.level.block.RenderShape.MODEL
                && getCollisionShape(null, net.minecraft.core.BlockPos.ZERO).equals(net.minecraft.world.phys.shapes.Shapes.block());
    }

    /** What a comparator reads from the block, 0 for a block that gives no signal. */
    public int getAnalogOutputSignal(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos,
                                     net.minecraft.core.Direction direction) {
        return block.hasAnalogOutputSignal(this) ? block.getAnalogOutputSignal(this, level, pos, direction) : 0;
    }

    /** The seed that picks a model variant at a position. */
    public long getSeed(net.minecraft.core.BlockPos pos) {
        long seed = (long) (pos.getX() * 3129871) ^ (long) pos.getZ() * 116129781L ^ (long) pos.getY();
        return seed * seed * 42317861L + seed * 11L >> 16;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockState s && s.block == block && s.values.equals(values);
    }

    @Override
    public int hashCode() {
        return 31 * System.identityHashCode(block) + values.hashCode();
    }

    @Override
    public String toString() {
        return block + (values.isEmpty() ? "" : values.toString());
    }
}
