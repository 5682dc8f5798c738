// Stand-in for JEI's plugin loading: creates the "jei_mod_plugin" entrypoints, lets each register its
// transfer handlers, and carries out a transfer as JEI's "+" button does (the handler for the open
// menu's kind and the recipe's type).
package mezz.jei.library.load;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IRecipeTransferRegistration;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public final class PluginLoader implements IRecipeTransferRegistration {
    private final List<IRecipeTransferHandler<?, ?>> handlers = new ArrayList<>();

    /** Loads the plugins once. */
    public static PluginLoader load() {
        PluginLoader loader = new PluginLoader();
        for (IModPlugin plugin : FabricLoader.getInstance().getEntrypoints("jei_mod_plugin", IModPlugin.class)) {
            plugin.registerRecipeTransferHandlers(loader);
        }
        return loader;
    }

    @Override
    public IRecipeTransferHandlerHelper getTransferHelper() {
        return message -> new UserError(message);
    }

    @Override
    public <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(IRecipeTransferHandler<C, R> handler) {
        handlers.add(handler);
    }

    /** The transfer of a recipe of that type into the player's open menu; an internal error when no handler fits. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public IRecipeTransferError transfer(Player player, IRecipeType<?> type, Object recipe, boolean doTransfer) {
        AbstractContainerMenu menu = player.containerMenu;
        for (IRecipeTransferHandler handler : handlers) {
            if (menu != null && handler.getContainerClass().isInstance(menu) && handler.getRecipeType().getUid().equals(type.getUid())
                    && ((java.util.Optional<?>) handler.getMenuType()).map(kind -> kind == menu.getType()).orElse(true)) {
                return handler.transferRecipe(menu, recipe, null, player, false, doTransfer);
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
}
