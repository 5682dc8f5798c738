// Stand-in for Fabric Transfer API's TransactionContext: an open transaction as its participants
// see it; close callbacks learn whether it was committed or aborted.
package net.fabricmc.fabric.api.transfer.v1.transaction;

public interface TransactionContext {
    Transaction openNested();

    /** 0 for the outer transaction, 1 for one nested in it, and so on. */
    int nestingDepth();

    Transaction getOpenTransaction(int nestingDepth);

    /** Called when this transaction closes, in the reverse order of adding. */
    void addCloseCallback(CloseCallback closeCallback);

    /** Called after the outer transaction has closed, when changes may be acted upon. */
    void addOuterCloseCallback(OuterCloseCallback outerCloseCallback);

    enum Result {
        ABORTED,
        COMMITTED;

        public boolean wasAborted() {
            return this == ABORTED;
        }
    }

    @FunctionalInterface
    interface CloseCallback {
        void onClose(TransactionContext transaction, Result result);
    }

    @FunctionalInterface
    interface OuterCloseCallback {
        void afterOuterClose(Result result);
    }
}
