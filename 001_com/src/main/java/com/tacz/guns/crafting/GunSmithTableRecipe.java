/*
 * Holds one gun smith table recipe from pack data and turns it into game values on demand. The
 * constructor only keeps the id and the raw TableRecipe. Until init() runs, the getters return
 * defaults: no inputs, an empty output and a null tab. init parses every material first, then the
 * result. Because output is set only when the switch completes and inputs and tab after that, a
 * throw leaves all three unchanged.
 */
package com.tacz.guns.crafting;

import com.mojang.serialization.JsonOps;
import com.tacz.guns.GunMod;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.builder.AmmoItemBuilder;
import com.tacz.guns.api.item.builder.AttachmentItemBuilder;
import com.tacz.guns.api.item.builder.GunItemBuilder;
import com.tacz.guns.resource.pojo.data.recipe.TableRecipe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * One gun smith table recipe of the gun packs: its materials (an ingredient and a count each), the
 * stack it makes and the workbench tab it shows in. init() reads them from the recipe's data.
 */
public class GunSmithTableRecipe {
    private final Identifier id;
    private final TableRecipe data;
    private List<Input> inputs = List.of();
    private ItemStack output = ItemStack.EMPTY;
    private Identifier tab;

    public GunSmithTableRecipe(Identifier id, TableRecipe data) {
        this.id = id;
        this.data = data;
    }

    /** Reads the materials and the result; throws when the data names what cannot be read. */
    public void init() {
        List<Input> read = new ArrayList<>();
        for (TableRecipe.Material material : data.getMaterials()) {
            // Each material's item JSON is parsed with the vanilla Ingredient codec. A parse error
            // becomes an IllegalArgumentException that names the recipe id.
            Ingredient ingredient = Ingredient.CODEC.parse(JsonOps.INSTANCE, material.getItem())
                    .getOrThrow(message -> new IllegalArgumentException("Recipe " + id + ": " + message));
            // A count of 0 or less is raised to 1, so every material takes at least one item.
            read.add(new Input(ingredient, Math.max(material.getCount(), 1)));
        }
        TableRecipe.Result result = Objects.requireNonNull(data.getResult(), "result");
        // A null type becomes an empty string, because a switch on a null String throws
        // NullPointerException. The empty string then reaches the default branch and its
        // unknown-type error.
        String type = result.getType() == null ? "" : result.getType();
        Identifier resultId = result.getId();
        this.output = switch (type) {
            case "gun" -> GunItemBuilder.create().setId(resultId).setCount(result.getCount()).build();
            case "ammo" -> AmmoItemBuilder.create().setId(resultId).setCount(result.getCount()).build();
            case "attachment" -> AttachmentItemBuilder.create().setId(resultId).setCount(result.getCount()).build();
            // A custom result is decoded whole from the result's item JSON. The result's id and
            // count fields are not used in this case.
            case "custom" -> ItemStack.CODEC.parse(JsonOps.INSTANCE, result.getItem())
                    .getOrThrow(message -> new IllegalArgumentException("Recipe " + id + ": " + message));
            default -> throw new IllegalArgumentException("Recipe " + id + ": unknown result type " + type);
        };
        this.inputs = List.copyOf(read);
        // An explicit group takes priority. Otherwise the tab comes from the result: a gun whose
        // index type is T goes under MOD_ID:T.
        this.tab = result.getGroup() != null ? result.getGroup() : defaultTab(type, resultId);
    }

    /** A gun shows under its gun type, an attachment under its attachment type, ammo under ammo. */
    private static Identifier defaultTab(String type, Identifier resultId) {
        String path = switch (type) {
            // A gun or attachment missing from the common index falls back to misc, as does any
            // type other than gun, attachment and ammo.
            case "gun" -> TimelessAPI.getCommonGunIndex(resultId).map(index -> index.getType()).orElse("misc");
            case "attachment" -> TimelessAPI.getCommonAttachmentIndex(resultId)
                    .map(index -> index.getType().name().toLowerCase(Locale.ROOT)).orElse("misc");
            case "ammo" -> "ammo";
            default -> "misc";
        };
        return Identifier.fromNamespaceAndPath(GunMod.MOD_ID, path);
    }

    public Identifier getId() {
        return id;
    }

    public List<Input> getInputs() {
        return inputs;
    }

    public ItemStack getOutput() {
        return output;
    }

    public Identifier getTab() {
        return tab;
    }

    public record Input(Ingredient ingredient, int count) {
    }
}
