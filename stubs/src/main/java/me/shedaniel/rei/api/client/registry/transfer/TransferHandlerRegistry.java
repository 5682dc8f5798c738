// Stand-in for REI's TransferHandlerRegistry: the transfer handlers, asked in registration order
// until one succeeds or blocks further handling.
package me.shedaniel.rei.api.client.registry.transfer;

import java.util.ArrayList;
import java.util.List;

public final class TransferHandlerRegistry {
    private static final TransferHandlerRegistry INSTANCE = new TransferHandlerRegistry();
    private final List<TransferHandler> handlers = new ArrayList<>();

    public static TransferHandlerRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(TransferHandler handler) {
        handlers.add(handler);
    }

    /** What the "+" button does: the first applicable handler's result, or a not-applicable one. */
    public synchronized TransferHandler.Result transfer(TransferHandler.Context context) {
        TransferHandler.Result last = TransferHandler.Result.createNotApplicable();
        for (TransferHandler handler : handlers) {
            if (!handler.checkApplicable(context).isApplicable()) {
                continue;
            }
            last = handler.handle(context);
            if (last.isSuccessful() || last.isBlocking()) {
                return last;
            }
        }
        return last;
    }

    public synchronized void clear() {
        handlers.clear();
    }
}
