package com.tacz.guns.client.resource;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The background threads that load client assets (attachment models and the like) off the game
 * thread. Daemon threads, so they never keep the game from closing.
 */
public final class ClientAssetLoadDispatcher {
    private static final AtomicInteger THREADS = new AtomicInteger();
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(
            Math.max(1, Math.min(4, Runtime.getRuntime().availableProcessors() / 2)), task -> {
                Thread thread = new Thread(task, "TaCZ client asset loader #" + THREADS.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            });

    private ClientAssetLoadDispatcher() {
    }

    public static Executor executor() {
        return EXECUTOR;
    }
}
