// Stand-in for Fabric Transfer API's Transaction: changes made through it are kept by commit and
// undone by abort; closing it without a commit aborts it. One stack of open transactions per thread.
package net.fabricmc.fabric.api.transfer.v1.transaction;

import java.util.ArrayList;
import java.util.List;

public interface Transaction extends AutoCloseable, TransactionContext {
    /** Opens the outer transaction of this thread; none may be open already. */
    static Transaction openOuter() {
        if (isOpen()) {
            throw new IllegalStateException("An outer transaction is already open on this thread.");
        }
        return OpenTransaction.open(null);
    }

    static boolean isOpen() {
        return !OpenTransaction.STACK.get().isEmpty();
    }

    void abort();

    void commit();

    @Override
    void close();
}

/** The open transactions of one thread, innermost last. */
final class OpenTransaction implements Transaction {
    static final ThreadLocal<List<OpenTransaction>> STACK = ThreadLocal.withInitial(ArrayList::new);
    private final int depth;
    private final List<CloseCallback> closeCallbacks = new ArrayList<>();
    private final List<OuterCloseCallback> outerCloseCallbacks;
    private boolean open = true;

    private OpenTransaction(int depth, List<OuterCloseCallback> outerCloseCallbacks) {
        this.depth = depth;
        this.outerCloseCallbacks = outerCloseCallbacks;
    }

    static OpenTransaction open(OpenTransaction parent) {
        List<OpenTransaction> stack = STACK.get();
        OpenTransaction transaction = new OpenTransaction(stack.size(),
                parent == null ? new ArrayList<>() : parent.outerCloseCallbacks);
        stack.add(transaction);
        return transaction;
    }

    private void checkInnermost() {
        List<OpenTransaction> stack = STACK.get();
        if (!open || stack.isEmpty() || stack.get(stack.size() - 1) != this) {
            throw new IllegalStateException("Transaction operations must be applied to the innermost open transaction.");
        }
    }

    @Override
    public Transaction openNested() {
        checkInnermost();
        return open(this);
    }

    @Override
    public int nestingDepth() {
        return depth;
    }

    @Override
    public Transaction getOpenTransaction(int nestingDepth) {
        List<OpenTransaction> stack = STACK.get();
        if (nestingDepth < 0 || nestingDepth >= stack.size()) {
            throw new IndexOutOfBoundsException("No open transaction at depth " + nestingDepth);
        }
        return stack.get(nestingDepth);
    }

    @Override
    public void addCloseCallback(CloseCallback closeCallback) {
        if (!open) {
            throw new IllegalStateException("The transaction is closed.");
        }
        closeCallbacks.add(closeCallback);
    }

    @Override
    public void addOuterCloseCallback(OuterCloseCallback outerCloseCallback) {
        outerCloseCallbacks.add(outerCloseCallback);
    }

    private void close(Result result) {
        checkInnermost();
        // Still open while its callbacks run, so a participant may hand its snapshot to the parent.
        for (int i = closeCallbacks.size() - 1; i >= 0; i--) {
            // A callback that throws stops the close here, leaving this transaction open and on
            // the stack with the remaining callbacks not run, whereas Fabric API runs every
            // callback and throws afterwards.
            closeCallbacks.get(i).onClose(this, result);
        }
        open = false;
        List<OpenTransaction> stack = STACK.get();
        stack.remove(stack.size() - 1);
        if (depth == 0) {
            for (OuterCloseCallback callback : List.copyOf(outerCloseCallbacks)) {
                callback.afterOuterClose(result);
            }
        }
    }

    @Override
    public void abort() {
        close(Result.ABORTED);
    }

    @Override
    public void commit() {
        close(Result.COMMITTED);
    }

    @Override
    public void close() {
        if (open) {
            abort();
        }
    }
}
