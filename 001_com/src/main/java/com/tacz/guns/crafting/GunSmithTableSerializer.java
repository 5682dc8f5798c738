/*
 * Defines codecs that read a gun smith table recipe entry into records: a list of materials and
 * one result. Every count goes through one shared codec that rejects values below 1, and material
 * and result counts default to 1 when absent. The result codec first reads all of its fields and
 * then checks the type string. A "custom" result must hold an item stack, "gun", "ammo" and
 * "attachment" pass as read, and any other type fails the decode. Encoding hands the records back
 * unchanged.
 */
package com.tacz.guns.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/** Reads gun smith table recipes (tacz:gun_smith_table_crafting): the materials and the result. */
public final class GunSmithTableSerializer {
    /**
     * Decoding fails on zero or negative numbers: a count of 0 gives the error "Count must be at
     * least 1: 0". Encoding writes the integer back without the check.
     */
    private static final Codec<Integer> COUNT = Codec.INT.comapFlatMap(count -> count >= 1
            ? DataResult.success(count) : DataResult.error(() -> "Count must be at least 1: " + count), count -> count);
    /**
     * The "item" ingredient is required and "count" is optional, so an object with only an item
     * means one of that ingredient.
     */
    private static final Codec<Material> MATERIAL = RecordCodecBuilder.create(i -> i.group(
            Ingredient.CODEC.fieldOf("item").forGetter(Material::item),
            COUNT.optionalFieldOf("count", 1).forGetter(Material::count)).apply(i, Material::new));
    /** A gun, ammo or attachment result may carry components; a custom one holds an item stack. */
    private static final Codec<Result> RESULT = RecordCodecBuilder.<Result>create(i -> i.group(
            Codec.STRING.fieldOf("type").forGetter(Result::type),
            Identifier.CODEC.optionalFieldOf("id").forGetter(Result::id),
            COUNT.optionalFieldOf("count", 1).forGetter(Result::count),
            DataComponentPatch.CODEC.optionalFieldOf("components").forGetter(Result::components),
            ItemStack.CODEC.optionalFieldOf("item").forGetter(Result::item)).apply(i, Result::new)).comapFlatMap(result ->
            result.type().equals("custom") ? (result.item().isPresent() ? DataResult.success(result) : DataResult.error(() -> "Custom result needs an item"))
                    : Set.of("gun", "ammo", "attachment").contains(result.type()) ? DataResult.success(result)
                    : DataResult.error(() -> "Unknown result type: " + result.type()), result -> result);
    /**
     * Both fields are required, and a failing material or result fails the whole entry. An empty
     * materials list still decodes.
     */
    public static final MapCodec<Entry> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            MATERIAL.listOf().fieldOf("materials").forGetter(Entry::materials),
            RESULT.fieldOf("result").forGetter(Entry::result)).apply(i, Entry::new));

    private GunSmithTableSerializer() {
    }

    public record Material(Ingredient item, int count) {
    }

    /**
     * The id, components and item fields are empty when absent. Only a "custom" result is checked
     * for an item, so a gun result may carry none of the optional fields.
     */
    public record Result(String type, Optional<Identifier> id, int count, Optional<DataComponentPatch> components, Optional<ItemStack> item) {
    }

    public record Entry(List<Material> materials, Result result) {
    }
}
