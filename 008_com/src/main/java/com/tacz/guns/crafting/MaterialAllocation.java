package com.tacz.guns.crafting;

import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * Allocates stocked materials to demand groups via augmenting paths.
 * <p>
 * All search is breadth first and every tie breaks on the lower index, making
 * the returned allocation a pure function of (demand, stock, match).
 */
public final class MaterialAllocation {
    private MaterialAllocation() {}

    /** The bipartite acceptance relation carried by one material group. */
    public interface Match {
        boolean accepts(int group, int slot);
    }

    /**
     * Allocates {@code demand[g]} items of {@code stock[s]} across the groups.
     *
     * @return the amount consumed from every slot, or {@code null} when some
     *         group cannot be met
     */
    public static int[] plan(int[] demand, int[] stock, Match match) {
        int slots = stock.length;
        // Holds the stock left during the search and becomes the per-slot consumption at the end.
        int[] free = stock.clone();
        // Rejects empty demand, any group asking for zero or less, and total demand above total
        // stock. The sums are taken as long, so they cannot overflow.
        if (demand.length == 0 || Arrays.stream(demand).anyMatch(n -> n <= 0)
                || Arrays.stream(demand).asLongStream().sum()
                > Arrays.stream(stock).asLongStream().sum()) {
            return null;
        }
        int[][] assigned = new int[demand.length][slots];
        boolean[][] accepts = new boolean[demand.length][slots];
        for (int g = 0; g < demand.length; g++) {
            for (int s = 0; s < slots; s++) {
                // A slot with no stock never accepts, so it never enters a path.
                accepts[g][s] = stock[s] > 0 && match.accepts(g, s);
            }
            int left = demand[g];
            // Each pass finds one augmenting path, breadth first from group g, that ends at a slot
            // with free stock.
            while (left > 0) {
                // parentGroup[k] is the slot through which earlier group k was reached, and
                // parentSlot[s] is the group that reached slot s.
                int[] parentGroup = new int[g + 1];
                int[] parentSlot = new int[slots];
                Arrays.fill(parentGroup, -1);
                Arrays.fill(parentSlot, -1);
                ArrayDeque<Integer> queue = new ArrayDeque<>();
                queue.add(g);
                int sink = -1;
                while (!queue.isEmpty() && sink < 0) {
                    int group = queue.removeFirst();
                    for (int s = 0; s < slots; s++) {
                        if (parentSlot[s] != -1 || !accepts[group][s]) {
                            continue;
                        }
                        parentSlot[s] = group;
                        if (free[s] > 0) {
                            sink = s;
                            break;
                        }
                        // A full slot can still be used if an earlier group holding some of it
                        // moves that amount to another slot.
                        for (int k = 0; k < g; k++) {
                            if (parentGroup[k] == -1 && assigned[k][s] > 0) {
                                parentGroup[k] = s;
                                queue.addLast(k);
                            }
                        }
                    }
                }
                if (sink < 0) {
                    return null;
                }
                // The amount is capped by the unmet demand, the free stock and every holding moved
                // along the path. Example: left 5, free 3, one moved holding of 2, so 2.
                int amount = Math.min(left, free[sink]);
                for (int s = sink; ; ) {
                    int group = parentSlot[s];
                    if (group == g) {
                        break;
                    }
                    amount = Math.min(amount, assigned[group][parentGroup[group]]);
                    s = parentGroup[group];
                }
                free[sink] -= amount;
                left -= amount;
                // Each group on the path gains the amount in the slot it reached and gives up as
                // much in the slot it was reached through. Only group g's total grows.
                for (int s = sink; ; ) {
                    int group = parentSlot[s];
                    assigned[group][s] += amount;
                    if (group == g) {
                        break;
                    }
                    assigned[group][parentGroup[group]] -= amount;
                    s = parentGroup[group];
                }
            }
        }
        for (int s = 0; s < slots; s++) {
            free[s] = stock[s] - free[s];
        }
        return free;
    }
}
