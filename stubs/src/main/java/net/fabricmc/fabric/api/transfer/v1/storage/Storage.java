// Stand-in for Fabric Transfer API's Storage: resources inserted and extracted inside a
// transaction, whose abort undoes them; iterating gives a view of each stored resource.
package net.fabricmc.fabric.api.transfer.v1.storage;

import java.util.Iterator;

import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

public interface Storage<T> extends Iterable<StorageView<T>> {
    /** Returns how much was inserted, at most maxAmount. */
    long insert(T resource, long maxAmount, TransactionContext transaction);

    /** Returns how much was extracted, at most maxAmount. */
    long extract(T resource, long maxAmount, TransactionContext transaction);

    @Override
    Iterator<StorageView<T>> iterator();
}
