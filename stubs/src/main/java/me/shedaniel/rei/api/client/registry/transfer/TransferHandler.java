// Stand-in for REI's TransferHandler: what REI's "+" button does for a display in an open screen.
// REI first checks (actuallyCrafting false), then transfers when the player clicks.
package me.shedaniel.rei.api.client.registry.transfer;

import me.shedaniel.rei.api.common.display.Display;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;

public interface TransferHandler {
    default ApplicabilityResult checkApplicable(Context context) {
        return ApplicabilityResult.createApplicable();
    }

    Result handle(Context context);

    interface Context {
        boolean isActuallyCrafting();

        AbstractContainerScreen<?> getContainerScreen();

        Display getDisplay();

        static Context create(boolean actuallyCrafting, AbstractContainerScreen<?> screen, Display display) {
            return new Context() {
                @Override
                public boolean isActuallyCrafting() {
                    return actuallyCrafting;
                }

                @Override
                public AbstractContainerScreen<?> getContainerScreen() {
                    return screen;
                }

                @Override
                public Display getDisplay() {
                    return display;
                }
            };
        }
    }

    final class ApplicabilityResult {
        private final boolean applicable;

        private ApplicabilityResult(boolean applicable) {
            this.applicable = applicable;
        }

        public static ApplicabilityResult createApplicable() {
            return new ApplicabilityResult(true);
        }

        public static ApplicabilityResult createNotApplicable() {
            return new ApplicabilityResult(false);
        }

        public boolean isApplicable() {
            return applicable;
        }
    }

    final class Result {
        private final boolean successful;
        private boolean blocksFurtherHandling;

        /**
         * The applicability flag and error are dropped in this stub, unlike REI, whose Result
         * keeps and reports both.
         */
        private Result(boolean applicable, boolean successful, Component error) {
            this.successful = successful;
        }

        public static Result createNotApplicable() {
            return new Result(false, false, null);
        }

        public static Result createFailed(Component error) {
            return new Result(true, false, error);
        }

        public static Result createSuccessful() {
            return new Result(true, true, null);
        }

        public Result blocksFurtherHandling() {
            blocksFurtherHandling = true;
            return this;
        }

        public boolean isSuccessful() {
            return successful;
        }

        public boolean isBlocking() {
            return blocksFurtherHandling;
        }
    }
}
