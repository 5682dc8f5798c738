/*
 * Registers a callback that Simulated runs for each block it considers during assembly. The
 * callback returns only the linked positions not yet in the visited set, so the traversal does not
 * revisit blocks through display-case links or paired halves.
 */
package com.tacz.guns.compat.simulated;

import com.tacz.guns.block.GunDisplayCaseBlock;
import com.tacz.guns.compat.sable.AssemblyBlockPairs;

import dev.simulated_team.simulated.index.SimBlockMovementChecks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;

/**
 * Simulated 兼容入口：向 {@link SimBlockMovementChecks} 注册附加方块回调，
 * 组装时把相关邻格一并并入组装群组：
 * <ul>
 *   <li>展示架：经 {@link GunDisplayCaseBlock#getConnectedNeighbors} 并入连通的邻格；</li>
 *   <li>其它成对方块：并入 {@link AssemblyBlockPairs#getOtherHalf} 给出的另一半。</li>
 * </ul>
 * 已访问过的方块不会重复加入。
 */
public final class SimulatedCompat {
    private SimulatedCompat() {
    }

    public static void registerAssemblyChecks() {
        SimBlockMovementChecks.registerAdditionalBlocks((state, level, pos, visited) -> {
            Block block = state.getBlock();
            if (block instanceof GunDisplayCaseBlock display) {
                List<BlockPos> neighbors = display.getConnectedNeighbors(level, pos, state);
                // The list from getConnectedNeighbors is filtered in place, so it must be mutable.
                neighbors.removeIf(visited::contains);
                return neighbors;
            }
            BlockPos otherHalf = AssemblyBlockPairs.getOtherHalf(level, pos, state);
            // A null result means the block has no other half, so nothing is added.
            return otherHalf == null || visited.contains(otherHalf) ? List.of() : List.of(otherHalf);
        });
    }
}
