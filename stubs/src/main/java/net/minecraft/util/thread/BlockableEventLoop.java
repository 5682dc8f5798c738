// Stand-in for Minecraft's BlockableEventLoop: an executor that runs tasks on its own thread.
package net.minecraft.util.thread;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public abstract class BlockableEventLoop<R extends Runnable> implements Executor {
    public CompletableFuture<Void> submitAsync(Runnable task) {
        return CompletableFuture.runAsync(task, this);
    }
}
