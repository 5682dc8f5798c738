/*
 * Keeps a per-thread block filter that a bullet ray trace installs, so block lookups made during
 * the trace can skip the states the filter accepts. trace installs the filter only while the
 * supplied operation runs. Both ignores overloads return false when no filter is set, so code
 * outside a trace sees every block.
 */
package com.tacz.guns.compat.sable;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public final class BulletRayTraceContext {
    private static final ThreadLocal<Predicate<BlockState>> BLOCK_FILTER = new ThreadLocal<>();

    private BulletRayTraceContext() {}

    public static boolean ignores(BlockState state) {
        Predicate<BlockState> filter = BLOCK_FILTER.get();
        return filter != null && filter.test(state);
    }

    public static boolean ignores(BlockGetter level, BlockPos pos) {
        Predicate<BlockState> filter = BLOCK_FILTER.get();
        // Looks up the block state only so the filter can test it.
        return filter != null && filter.test(level.getBlockState(pos));
    }

    /**
     * Returns whatever the operation returns. The finally block runs even if the operation throws,
     * so the filter never outlives the call.
     */
    public static <T> T trace(Predicate<BlockState> filter, Supplier<T> operation) {
        Predicate<BlockState> previous = BLOCK_FILTER.get();
        BLOCK_FILTER.set(filter);
        try {
            return operation.get();
        } finally {
            // Restore the outer filter so nested traces keep working
            if (previous == null) {
                // With no outer filter, the thread-local slot is cleared rather than set to null.
                BLOCK_FILTER.remove();
            } else {
                BLOCK_FILTER.set(previous);
            }
        }
    }
}
