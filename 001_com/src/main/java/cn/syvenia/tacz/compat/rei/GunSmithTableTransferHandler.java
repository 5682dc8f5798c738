/*
 * Lets REI move a gun smith table recipe into the open workbench screen. checkApplicable accepts
 * only that screen type paired with that display type. handle repeats the same check, then asks
 * the screen's menu to select the recipe by id, passing whether REI is actually crafting or only
 * previewing.
 */
package cn.syvenia.tacz.compat.rei;

import cn.syvenia.tacz.compat.rei.display.GunSmithTableDisplay;

import com.tacz.guns.client.gui.GunSmithTableScreen;

import me.shedaniel.rei.api.client.registry.transfer.TransferHandler;

import net.minecraft.network.chat.Component;

final class GunSmithTableTransferHandler implements TransferHandler {
    @Override
    public TransferHandler.ApplicabilityResult checkApplicable(TransferHandler.Context context) {
        if (context.getContainerScreen() instanceof GunSmithTableScreen
                && context.getDisplay() instanceof GunSmithTableDisplay) {
            return TransferHandler.ApplicabilityResult.createApplicable();
        }
        return TransferHandler.ApplicabilityResult.createNotApplicable();
    }

    @Override
    public TransferHandler.Result handle(TransferHandler.Context context) {
        if (!(context.getContainerScreen() instanceof GunSmithTableScreen screen)
                || !(context.getDisplay() instanceof GunSmithTableDisplay display)) {
            return TransferHandler.Result.createNotApplicable();
        }
        // A false from selectFromViewer is reported as a failure with a translated message, not as
        // not-applicable.
        if (!screen.getMenu().selectFromViewer(display.getRecipe().getId(), context.isActuallyCrafting())) {
            return TransferHandler.Result.createFailed(Component.translatable("jei.tacz.gun_smith_table.recipe_unavailable"));
        }
        // blocksFurtherHandling keeps other transfer handlers from also acting on this success.
        return TransferHandler.Result.createSuccessful().blocksFurtherHandling();
    }
}
