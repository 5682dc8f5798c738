package me.melnerex.lrtactical.init;

import me.melnerex.lrtactical.EquipmentMod;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** The item data types: which pack entry a melee weapon or a throwable stack is. */
public final class ModCustomTypes {
    public static final DataComponentType<Identifier> MELEE_ID = register("melee_id");
    public static final DataComponentType<Identifier> THROWABLE_ID = register("throwable_id");

    private ModCustomTypes() {
    }

    /** Registers the types, once: the first use of the class does it. */
    public static void init() {
    }

    private static DataComponentType<Identifier> register(String name) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, Identifier.fromNamespaceAndPath(EquipmentMod.MOD_ID, name),
                DataComponentType.<Identifier>builder().persistent(Identifier.CODEC).build());
    }
}
