// Stand-in for Minecraft's DataComponents: the vanilla item components the project reads and writes.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.DyedItemColor;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data", CustomData.CODEC);
    /**
     * The game saves a styled text component here; this stub keeps only the plain string, so any
     * styling is lost.
     */
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name",
            Codec.STRING.xmap(Component::literal, Component::getString));
    public static final DataComponentType<DyedItemColor> DYED_COLOR = register("dyed_color",
            Codec.INT.xmap(DyedItemColor::new, DyedItemColor::rgb));
    /**
     * Any int passes here; the game requires max damage above zero and damage not below zero.
     */
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage", Codec.INT);
    public static final DataComponentType<Integer> DAMAGE = register("damage", Codec.INT);
    public static final DataComponentType<net.minecraft.world.item.equipment.Equippable> EQUIPPABLE = register("equippable",
            net.minecraft.world.item.equipment.Equippable.CODEC);
    public static final DataComponentType<net.minecraft.world.item.component.TypedEntityData<net.minecraft.world.level.block.entity.BlockEntityType<?>>> BLOCK_ENTITY_DATA =
            register("block_entity_data", net.minecraft.world.item.component.TypedEntityData.codec(BuiltInRegistries.BLOCK_ENTITY_TYPE));

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String name, Codec<T> codec) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, Identifier.withDefaultNamespace(name),
                new DataComponentType<>(name, codec));
    }
}
