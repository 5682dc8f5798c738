// Stand-in for Minecraft's BlockPos: an immutable block position.
package net.minecraft.core;

/**
 * Decoding through CODEC in this stub throws IndexOutOfBoundsException on a list of fewer than
 * three ints and ignores any extra entries, unlike Minecraft, whose position codec reads exactly
 * three ints and returns an error result otherwise.
 */
public class BlockPos {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);
    /** Data form: the list [x, y, z]. */
    public static final com.mojang.serialization.Codec<BlockPos> CODEC = com.mojang.serialization.Codec.INT.listOf().xmap(
            xyz -> new BlockPos(xyz.get(0), xyz.get(1), xyz.get(2)), pos -> java.util.List.of(pos.getX(), pos.getY(), pos.getZ()));
    /** Wire form: as FriendlyByteBuf writes a position. */
    public static final net.minecraft.network.codec.StreamCodec<net.minecraft.network.FriendlyByteBuf, BlockPos> STREAM_CODEC =
            net.minecraft.network.codec.StreamCodec.of(net.minecraft.network.FriendlyByteBuf::writeBlockPos,
                    net.minecraft.network.FriendlyByteBuf::readBlockPos);
    // Not final: a MutableBlockPos moves.
    private int x;
    private int y;
    private int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** "x, y, z", as commands show a position. */
    public String toShortString() {
        return x + ", " + y + ", " + z;
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public static BlockPos containing(net.minecraft.world.phys.Vec3 point) {
        return containing(point.x, point.y, point.z);
    }

    public int get(Direction.Axis axis) {
        return axis.choose(getX(), getY(), getZ());
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return new BlockPos(x + dx, y + dy, z + dz);
    }

    public BlockPos relative(Direction direction) {
        return relative(direction, 1);
    }

    public BlockPos relative(Direction direction, int distance) {
        return offset(direction.getStepX() * distance, direction.getStepY() * distance, direction.getStepZ() * distance);
    }

    public BlockPos above() {
        return relative(Direction.UP);
    }

    public BlockPos above(int n) {
        return relative(Direction.UP, n);
    }

    public BlockPos below() {
        return relative(Direction.DOWN);
    }

    public BlockPos immutable() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockPos p && p.x == x && p.y == y && p.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
    }

    /** A position that can be moved in place, for scans over many cells. */
    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            super(0, 0, 0);
        }

        public MutableBlockPos set(int x, int y, int z) {
            setCoords(this, x, y, z);
            return this;
        }

        public MutableBlockPos setWithOffset(BlockPos pos, Direction direction) {
            return set(pos.getX() + direction.getStepX(), pos.getY() + direction.getStepY(), pos.getZ() + direction.getStepZ());
        }

        @Override
        public BlockPos immutable() {
            return new BlockPos(getX(), getY(), getZ());
        }
    }

    private static void setCoords(BlockPos pos, int x, int y, int z) {
        pos.x = x;
        pos.y = y;
        pos.z = z;
    }
}
