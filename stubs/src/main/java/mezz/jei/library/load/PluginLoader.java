// Stand-in for JEI's plugin loading: creates the "jei_mod_plugin" entrypoints and lets each register its
// categories, their recipes and crafting stations, and its transfer handlers; then carries out a
// transfer as JEI's "+" button does: shown on a recipe that a registered category lists, it lays the
// recipe out through its category and asks the handler for the open menu's kind and the recipe's type.
package mezz.jei.library.load;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public final class PluginLoader implements IRecipeCategoryRegistration, IRecipeRegistration, IRecipeCatalystRegistration,
        IRecipeTransferRegistration {
    private final Map<Identifier, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    private final Map<Identifier, List<Object>> recipes = new LinkedHashMap<>();
    private final Map<Identifier, List<ItemStack>> craftingStations = new LinkedHashMap<>();
    private final List<IRecipeTransferHandler<?, ?>> handlers = new ArrayList<>();

    /** Loads the plugins once. */
    public static PluginLoader load() {
        PluginLoader loader = new PluginLoader();
        List<IModPlugin> plugins = FabricLoader.getInstance().getEntrypoints("jei_mod_plugin", IModPlugin.class);
        plugins.forEach(plugin -> plugin.registerCategories(loader));
        plugins.forEach(plugin -> plugin.registerRecipes(loader));
        plugins.forEach(plugin -> plugin.registerRecipeCatalysts(loader));
        plugins.forEach(plugin -> plugin.registerRecipeTransferHandlers(loader));
        return loader;
    }

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... added) {
        for (IRecipeCategory<?> category : added) {
            if (categories.putIfAbsent(category.getRecipeType().getUid(), category) != null) {
                throw new IllegalArgumentException("Duplicate recipe category " + category.getRecipeType().getUid());
            }
        }
    }

    @Override
    public <T> void addRecipes(IRecipeType<T> recipeType, List<T> added) {
        recipes.computeIfAbsent(recipeType.getUid(), uid -> new ArrayList<>()).addAll(added);
    }

    @Override
    public void addCraftingStation(IRecipeType<?> recipeType, ItemStack... stacks) {
        craftingStations.computeIfAbsent(recipeType.getUid(), uid -> new ArrayList<>()).addAll(List.of(stacks));
    }

    /** The recipes a category shows; none for a type without a registered category. */
    @SuppressWarnings("unchecked")
    public <T> List<T> getRecipes(IRecipeType<T> recipeType) {
        return categories.containsKey(recipeType.getUid()) ? (List<T>) List.copyOf(recipes.getOrDefault(recipeType.getUid(), List.of())) : List.of();
    }

    public List<ItemStack> getCraftingStations(IRecipeType<?> recipeType) {
        return craftingStations.getOrDefault(recipeType.getUid(), List.of());
    }

    @Override
    public IRecipeTransferHandlerHelper getTransferHelper() {
        return message -> new UserError(message);
    }

    @Override
    public <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(IRecipeTransferHandler<C, R> handler) {
        handlers.add(handler);
    }

    /**
     * The "+" of a recipe of that type, with the player's open menu; an internal error when JEI shows no
     * such recipe or no handler fits.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public IRecipeTransferError transfer(Player player, IRecipeType<?> type, Object recipe, boolean doTransfer) {
        AbstractContainerMenu menu = player.containerMenu;
        if (!getRecipes(type).contains(recipe)) {
            return () -> IRecipeTransferError.Type.INTERNAL;
        }
        Layout layout = new Layout();
        ((IRecipeCategory) categories.get(type.getUid())).setRecipe(layout, recipe, new IFocusGroup() {
        });
        for (IRecipeTransferHandler handler : handlers) {
            if (menu != null && handler.getContainerClass().isInstance(menu) && handler.getRecipeType().getUid().equals(type.getUid())
                    && ((java.util.Optional<?>) handler.getMenuType()).map(kind -> kind == menu.getType()).orElse(true)) {
                return handler.transferRecipe(menu, recipe, layout, player, false, doTransfer);
            }
        }
        return () -> IRecipeTransferError.Type.INTERNAL;
    }

    public record UserError(Component message) implements IRecipeTransferError {
        @Override
        public Type getType() {
            return Type.USER_FACING;
        }
    }

    /** A recipe laid out by its category; its slots are not drawn. */
    private static final class Layout implements IRecipeLayoutBuilder, IRecipeSlotsView, IRecipeSlotBuilder {
        @Override
        public IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y) {
            return this;
        }

        @Override
        public IRecipeSlotBuilder addItemStack(ItemStack stack) {
            return this;
        }

        @Override
        public IRecipeSlotBuilder addItemStacks(List<ItemStack> added) {
            return this;
        }
    }
}
