/*
 * Registers the mod's blocks and block entity types when the class first loads. The empty init()
 * exists only to force that load. Each block is built through register, which sets its registry
 * key on the properties before the factory runs. Each block entity type comes ready-made from its
 * class's TYPE and is registered under its block's name. ModItems reads these block fields to
 * register block items, and that read loads this class first if it hasn't loaded yet.
 */
package com.tacz.guns.init;

import com.tacz.guns.GunMod;
import com.tacz.guns.block.GunDisplayCaseBlock;
import com.tacz.guns.block.GunPegboardBlock;
import com.tacz.guns.block.GunSmithTableBlockB;
import com.tacz.guns.block.StatueBlock;
import com.tacz.guns.block.TargetBlock;
import com.tacz.guns.block.entity.GunDisplayCaseBlockEntity;
import com.tacz.guns.block.entity.GunPegboardBlockEntity;
import com.tacz.guns.block.entity.GunSmithTableBlockEntity;
import com.tacz.guns.block.entity.StatueBlockEntity;
import com.tacz.guns.block.entity.TargetBlockEntity;
import com.tacz.guns.block.AmmoStorageBlock;
import com.tacz.guns.block.entity.AmmoStorageBlockEntity;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

/**
 * The mod's blocks and block entity types; each block's item is registered with it in ModItems.
 */
public final class ModBlocks {
    // Display case: low hardness, very high blast resistance; no occlusion lets the glass show what lies behind it.
    public static final GunDisplayCaseBlock GUN_DISPLAY_CASE = register("gun_display_case", GunDisplayCaseBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.METAL).sound(SoundType.GLASS).strength(0.5F, 1200.0F).noOcclusion());
    /**
     * Both pegboards use default properties. The glow one passes true as the constructor's second
     * argument.
     */
    public static final GunPegboardBlock GUN_PEGBOARD = register("gun_pegboard", GunPegboardBlock::new, BlockBehaviour.Properties.of());
    public static final GunPegboardBlock GLOW_GUN_PEGBOARD = register("glow_gun_pegboard",
            properties -> new GunPegboardBlock(properties, true), BlockBehaviour.Properties.of());
    /**
     * The id reuses the block's name. Blocks and block entity types sit in separate registries, so
     * the same id does not clash.
     */
    public static final BlockEntityType<GunDisplayCaseBlockEntity> GUN_DISPLAY_CASE_BE = register("gun_display_case", GunDisplayCaseBlockEntity.TYPE);
    public static final BlockEntityType<GunPegboardBlockEntity> GUN_PEGBOARD_BE = register("gun_pegboard", GunPegboardBlockEntity.TYPE);

    public static final AmmoStorageBlock AMMO_STORAGE = register("ammo_storage", AmmoStorageBlock::new, BlockBehaviour.Properties.of());
    /**
     * The gold and diamond storage differ from the plain one only by the capacity constant given
     * to the constructor.
     */
    public static final AmmoStorageBlock AMMO_STORAGE_GOLD = register("ammo_storage_gold", properties -> new AmmoStorageBlock(properties, AmmoStorageBlock.GOLD_CAPACITY_STACKS), BlockBehaviour.Properties.of());
    public static final AmmoStorageBlock AMMO_STORAGE_DIAMOND = register("ammo_storage_diamond", properties -> new AmmoStorageBlock(properties, AmmoStorageBlock.DIAMOND_CAPACITY_STACKS), BlockBehaviour.Properties.of());
    public static final BlockEntityType<AmmoStorageBlockEntity> AMMO_STORAGE_BE = register("ammo_storage", AmmoStorageBlockEntity.TYPE);
    /**
     * strength(2.5F) sets both hardness and blast resistance to 2.5.
     */
    public static final GunSmithTableBlockB GUN_SMITH_TABLE = register("gun_smith_table", GunSmithTableBlockB::new,
            BlockBehaviour.Properties.of().strength(2.5F));
    public static final BlockEntityType<GunSmithTableBlockEntity> GUN_SMITH_TABLE_BE = register("gun_smith_table", GunSmithTableBlockEntity.TYPE);
    public static final TargetBlock TARGET = register("target", TargetBlock::new, BlockBehaviour.Properties.of().strength(2.0F));
    public static final BlockEntityType<TargetBlockEntity> TARGET_BE = register("target", TargetBlockEntity.TYPE);
    public static final StatueBlock STATUE = register("statue", StatueBlock::new, BlockBehaviour.Properties.of().strength(2.0F));
    public static final BlockEntityType<StatueBlockEntity> STATUE_BE = register("statue", StatueBlockEntity.TYPE);
    /**
     * All registration happens in the static field initializers above, so the order of the fields
     * is the order of registration.
     */
    private ModBlocks() {
    }

    /** Registers the blocks, once: the first use of the class does it. */
    public static void init() {
    }

    /**
     * The id must be set on the properties before the factory runs, because the block reads its id
     * from the properties when it is built.
     */
    static <T extends Block> T register(String name, Function<BlockBehaviour.Properties, T> factory, BlockBehaviour.Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath(GunMod.MOD_ID, name));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }

    /**
     * Registers an already-built block entity type under the mod's namespace.
     */
    static <T extends BlockEntity> BlockEntityType<T> register(String name, BlockEntityType<T> type) {
        return Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, Identifier.fromNamespaceAndPath(GunMod.MOD_ID, name), type);
    }
}
