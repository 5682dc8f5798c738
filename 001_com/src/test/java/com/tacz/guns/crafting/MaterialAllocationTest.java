/*
 * Tests MaterialAllocation.plan, which takes each group's demand, each slot's stock and a
 * predicate of the slots a group may draw on, and returns the amount taken from each slot or null.
 */
package com.tacz.guns.crafting;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class MaterialAllocationTest {
    @Test
    void movesAnEarlierGroupToFreeTheOnlySlotALaterGroupAccepts() {
        // Group 0 takes any slot and grabs slot 0 first; group 1 takes only slot 0.
        int[] used = MaterialAllocation.plan(new int[]{2, 3}, new int[]{3, 2},
                (group, slot) -> group == 0 || slot == 0);
        // Group 1's 3 must all come from slot 0, so group 0's 2 move to slot 1.
        assertArrayEquals(new int[]{3, 2}, used);
    }

    @Test
    void refusesDemandThatTheStockCannotMeet() {
        assertNull(MaterialAllocation.plan(new int[]{2, 2}, new int[]{3, 5}, (group, slot) -> slot == 0));
        assertNull(MaterialAllocation.plan(new int[]{0}, new int[]{1}, (group, slot) -> true));
        assertNull(MaterialAllocation.plan(new int[]{9}, new int[]{4, 4}, (group, slot) -> true));
    }
}
