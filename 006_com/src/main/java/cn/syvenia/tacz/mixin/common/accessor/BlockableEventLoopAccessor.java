/*
 * Exposes BlockableEventLoop's submitAsync method, so other code can hand it a Runnable and get a
 * CompletableFuture for it.
 */
package cn.syvenia.tacz.mixin.common.accessor;

import java.util.concurrent.CompletableFuture;

import net.minecraft.util.thread.BlockableEventLoop;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(BlockableEventLoop.class)
public interface BlockableEventLoopAccessor {
    @Invoker("submitAsync")
    CompletableFuture<Void> tacz$submitAsync(Runnable runnable);
}
