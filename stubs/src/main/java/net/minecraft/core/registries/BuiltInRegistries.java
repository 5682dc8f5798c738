// Stand-in for Minecraft's BuiltInRegistries: the game's registries, filled by the mods at start.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BuiltInRegistries {
    /**
     * Plain registries: where the game's item, block and entity type registries fall back to air,
     * air and pig for an unknown id, these give null.
     */
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM);
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = new Registry<>(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(Registries.ENTITY_TYPE);
    static {
        // The vanilla entity types the stand-ins model, under their game ids.
        for (EntityType<?> type : java.util.List.of(net.minecraft.world.entity.item.ItemEntity.TYPE,
                net.minecraft.world.entity.player.Player.TYPE, net.minecraft.world.entity.monster.Zombie.TYPE,
                net.minecraft.world.entity.decoration.ArmorStand.TYPE)) {
            Registry.register(ENTITY_TYPE, net.minecraft.resources.Identifier.withDefaultNamespace(type.toString()), type);
        }
    }
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = new Registry<>(Registries.DATA_COMPONENT_TYPE);
    public static final Registry<net.minecraft.core.particles.ParticleType<?>> PARTICLE_TYPE = new Registry<>(Registries.PARTICLE_TYPE);
    static {
        // The game's own particle types are registered with the registry.
        net.minecraft.core.particles.ParticleTypes.bootstrap();
    }
    public static final Registry<net.minecraft.world.item.CreativeModeTab> CREATIVE_MODE_TAB = new Registry<>(Registries.CREATIVE_MODE_TAB);
    public static final Registry<net.minecraft.world.effect.MobEffect> MOB_EFFECT = new Registry<>(Registries.MOB_EFFECT);

    public static final Registry<net.minecraft.world.inventory.MenuType<?>> MENU = new Registry<>(Registries.MENU);
    public static final Registry<net.minecraft.world.item.crafting.RecipeSerializer<?>> RECIPE_SERIALIZER = new Registry<>(Registries.RECIPE_SERIALIZER);
    public static final Registry<net.minecraft.advancements.CriterionTrigger<?>> TRIGGER_TYPES = new Registry<>(Registries.TRIGGER_TYPE);

    static {
        // The vanilla items the stand-ins model are registered once the registries exist.
        net.minecraft.world.item.Items.bootstrap();
    }

    private BuiltInRegistries() {
    }
}
