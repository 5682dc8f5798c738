// Stand-in for Minecraft's CreativeModeTab: a tab whose items are built by its generator and
// then by the Fabric API listeners for its key (CreativeModeTabEvents), as the creative screen does.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ItemLike;

/**
 * Keeps a tab's icon supplier and the items its last build produced.
 */
public class CreativeModeTab {
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private List<ItemStack> displayItems = List.of();

    protected CreativeModeTab(Builder builder) {
        this.iconGenerator = builder.iconGenerator;
        this.displayItemsGenerator = builder.displayItemsGenerator;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Runs the supplier on each call, unlike the game, which caches the first icon.
     */
    public ItemStack getIconItem() {
        return iconGenerator.get();
    }

    /** Fills the tab: its own generator first, then the listeners registered for its key. */
    public void buildContents(ItemDisplayParameters parameters) {
        List<ItemStack> items = new ArrayList<>();
        // Visibility is ignored, so search-only stacks land in the tab too, unlike the game.
        Output output = (stack, visibility) -> items.add(stack);
        displayItemsGenerator.accept(parameters, output);
        Identifier id = BuiltInRegistries.CREATIVE_MODE_TAB.getKey(this);
        if (id != null) {
            CreativeModeTabEvents.modifyOutputEvent(ResourceKey.create(Registries.CREATIVE_MODE_TAB, id)).invoker().modifyOutput(output);
        }
        displayItems = List.copyOf(items);
    }

    /** Every tab built here is a category tab (the search, hotbar and inventory tabs are the game's own). */
    public Type getType() {
        return Type.CATEGORY;
    }

    public Collection<ItemStack> getDisplayItems() {
        return displayItems;
    }

    public record ItemDisplayParameters(boolean hasPermissions) {
    }

    public enum Type {
        CATEGORY, INVENTORY, HOTBAR, SEARCH
    }

    public enum TabVisibility {
        PARENT_AND_SEARCH_TABS, PARENT_TAB_ONLY, SEARCH_TAB_ONLY
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    @FunctionalInterface
    public interface Output {
        void accept(ItemStack stack, TabVisibility visibility);

        default void accept(ItemStack stack) {
            accept(stack, TabVisibility.PARENT_AND_SEARCH_TABS);
        }

        default void accept(ItemLike item) {
            accept(new ItemStack(item));
        }
    }

    public static class Builder {
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator displayItemsGenerator = (parameters, output) -> { };

        /**
         * The title is dropped here; the game keeps it as the tab's name.
         */
        public Builder title(Component displayName) {
            return this;
        }

        public Builder icon(Supplier<ItemStack> icon) {
            this.iconGenerator = icon;
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator generator) {
            this.displayItemsGenerator = generator;
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab(this);
        }
    }
}
