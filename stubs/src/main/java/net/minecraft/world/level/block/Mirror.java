// Stand-in for Minecraft's Mirror: a structure mirror and how it turns a facing.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE,
    LEFT_RIGHT,
    FRONT_BACK;

    /** LEFT_RIGHT swaps north and south, FRONT_BACK swaps east and west. */
    public Direction mirror(Direction facing) {
        if (this == FRONT_BACK && facing.getAxis() == Direction.Axis.X
                || this == LEFT_RIGHT && facing.getAxis() == Direction.Axis.Z) {
            return facing.getOpposite();
        }
        return facing;
    }
}
