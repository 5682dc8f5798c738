// Stand-in for Minecraft's EquipmentSlot: hands and armor slots.
package net.minecraft.world.entity;

/**
 * Minecraft also has body and saddle slots, which this stub lacks.
 */
public enum EquipmentSlot {
    MAINHAND(Type.HAND, 0), OFFHAND(Type.HAND, 1), FEET(Type.HUMANOID_ARMOR, 0), LEGS(Type.HUMANOID_ARMOR, 1),
    CHEST(Type.HUMANOID_ARMOR, 2), HEAD(Type.HUMANOID_ARMOR, 3);

    private final Type type;
    private final int index;

    EquipmentSlot(Type type, int index) {
        this.type = type;
        this.index = index;
    }

    public Type getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }

    /** The lower-case name, e.g. "chest". */
    public String getName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    public enum Type {
        HAND, HUMANOID_ARMOR
    }
}
