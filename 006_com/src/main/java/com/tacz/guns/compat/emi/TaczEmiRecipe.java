/*
 * One EMI recipe type serves every TACZ display, and its Layout picks both the panel size and the
 * routine that places slots. Inputs and outputs are copied at construction. The optional
 * extraInput is added to the reported inputs and, in the attachment query layout, drawn after the
 * grid. Only the gun smith table layout supports recipe trees, and only with a selection id does
 * the handler accept it.
 */
package com.tacz.guns.compat.emi;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.render.EmiTexture;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.WidgetHolder;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.class_2561;
import net.minecraft.class_2960;

public class TaczEmiRecipe implements EmiRecipe {
    /**
     * A new value needs a case in getDisplayHeight, whose switch expression must cover every
     * constant to compile, and a case in addWidgets, or it gets no widgets.
     */
    public enum Layout {
        GUN_SMITH_TABLE,
        ATTACHMENT_QUERY,
        GUN_ATTACHMENT_QUERY,
        GUN_AMMO_QUERY,
        AMMO_QUERY
    }

    private final EmiRecipeCategory category;
    private final class_2960 id;
    private final Layout layout;
    private final List<EmiIngredient> inputs;
    private final List<EmiStack> outputs;
    private final class_2561 header;
    private final class_2561 footer;
    /**
     * A null or empty value is neither reported by getInputs nor drawn.
     */
    private final EmiIngredient extraInput;
    /**
     * A null value makes isGunSmithTableRecipe return false even for the GUN_SMITH_TABLE layout.
     */
    private final class_2960 selectionRecipeId;

    public TaczEmiRecipe(EmiRecipeCategory category, class_2960 id, Layout layout, List<EmiIngredient> inputs, List<EmiStack> outputs, class_2561 header, class_2561 footer, EmiIngredient extraInput, class_2960 selectionRecipeId) {
        this.category = category;
        this.id = id;
        this.layout = layout;
        // List.copyOf rejects a null list or null elements, and later changes to the caller's
        // lists do not reach this recipe.
        this.inputs = List.copyOf(inputs);
        this.outputs = List.copyOf(outputs);
        this.header = header;
        this.footer = footer;
        this.extraInput = extraInput;
        this.selectionRecipeId = selectionRecipeId;
    }

    @Override
    public EmiRecipeCategory getCategory() {
        return category;
    }

    @Override
    public class_2960 getId() {
        return id;
    }

    @Override
    public List<EmiIngredient> getInputs() {
        if (extraInput != null && !extraInput.isEmpty()) {
            // Each call builds a new list with extraInput last, so three inputs are reported as
            // four entries.
            return Stream.concat(inputs.stream(), Stream.of(extraInput)).toList();
        }
        return inputs;
    }

    @Override
    public List<EmiStack> getOutputs() {
        return outputs;
    }

    @Override
    public int getDisplayWidth() {
        // The gun smith table places six 20-wide columns from x 55, so the last slot starts at 155
        // and ends at 173. The other layouts use nine 18-wide columns, which gives 162.
        return layout == Layout.GUN_SMITH_TABLE ? 180 : 162;
    }

    @Override
    public int getDisplayHeight() {
        return switch (layout) {
            case GUN_SMITH_TABLE -> 54;
            case ATTACHMENT_QUERY -> 204;
            case GUN_ATTACHMENT_QUERY, AMMO_QUERY -> 156;
            case GUN_AMMO_QUERY -> 58;
        };
    }

    @Override
    public boolean supportsRecipeTree() {
        return layout == Layout.GUN_SMITH_TABLE;
    }

    public boolean isGunSmithTableRecipe() {
        return layout == Layout.GUN_SMITH_TABLE && selectionRecipeId != null;
    }

    public class_2960 getSelectionRecipeId() {
        return selectionRecipeId;
    }

    @Override
    public void addWidgets(WidgetHolder widgets) {
        switch (layout) {
            case GUN_SMITH_TABLE -> addGunSmithTableWidgets(widgets);
            case ATTACHMENT_QUERY -> addAttachmentQueryWidgets(widgets);
            case GUN_ATTACHMENT_QUERY, AMMO_QUERY -> addGridWidgets(widgets);
            case GUN_AMMO_QUERY -> addGunAmmoWidgets(widgets);
        }
    }

    private void addGunSmithTableWidgets(WidgetHolder widgets) {
        // The output, the arrow at x 30 and a single row of inputs all share y 12.
        addOutput(widgets, 3, 12);
        widgets.addTexture(EmiTexture.EMPTY_ARROW, 30, 12);
        int size = inputs.size();
        // Up to six inputs fit one row at y 12. From seven on they use rows from y 2, 20 apart, six
        // per row. For example, input 8 lands at x 75, y 22.
        if (size < 7) {
            for (int i = 0; i < size; i++) {
                widgets.addSlot(inputs.get(i), 55 + (20 * i), 12);
            }
            return;
        }

        for (int i = 0; i < size; i++) {
            int row = i / 6;
            int column = i % 6;
            widgets.addSlot(inputs.get(i), 55 + (20 * column), 2 + (20 * row));
        }
    }

    private void addAttachmentQueryWidgets(WidgetHolder widgets) {
        addOutput(widgets, 72, 20);
        // Inputs are placed in nine columns starting at y 56, with slots 18 pixels apart.
        addGridInputs(widgets, 0, 56, 9);
        if (extraInput != null && !extraInput.isEmpty()) {
            // extraInput takes the grid cell right after the last input. With 10 inputs it goes at
            // index 10, which is column 1, row 1, at x 18, y 74. The "more" text always sits at a
            // fixed spot, whatever the input count.
            int index = inputs.size();
            int x = index % 9;
            int y = index / 9;
            widgets.addSlot(extraInput, x * 18, 56 + y * 18);
            widgets.addText(class_2561.method_43471("jei.tacz.attachment_query.more"), 118, 186, 0x555555, false);
        }
    }

    private void addGridWidgets(WidgetHolder widgets) {
        addOutput(widgets, 73, 1);
        // The header and footer are optional, and a null value simply draws no text.
        if (header != null) {
            widgets.addText(header, 1, 22, 0x555555, false);
        }
        // With the grid starting at x 1, y 35, input 9 lands at x 1, y 53.
        addGridInputs(widgets, 1, 35, 9);
        if (footer != null) {
            widgets.addText(footer, 1, 145, 0x555555, false);
        }
    }

    private void addGunAmmoWidgets(WidgetHolder widgets) {
        addOutput(widgets, 73, 1);
        if (header != null) {
            widgets.addText(header, 1, 24, 0x555555, false);
        }
        // Only the first input is drawn, but getInputs still reports all of them.
        if (!inputs.isEmpty()) {
            widgets.addSlot(inputs.getFirst(), 73, 39);
        }
    }

    private void addGridInputs(WidgetHolder widgets, int xOffset, int yOffset, int columns) {
        for (int i = 0; i < inputs.size(); i++) {
            // Slot i goes to column i % columns and row i / columns, in 18-pixel steps.
            widgets.addSlot(inputs.get(i), xOffset + (i % columns) * 18, yOffset + (i / columns) * 18);
        }
    }

    private void addOutput(WidgetHolder widgets, int x, int y) {
        // With no outputs, no output slot is drawn. Otherwise only the first output is drawn,
        // large and tied to this recipe.
        if (outputs.isEmpty()) {
            return;
        }
        widgets.addSlot(outputs.getFirst(), x, y).large(true).recipeContext(this);
    }
}
