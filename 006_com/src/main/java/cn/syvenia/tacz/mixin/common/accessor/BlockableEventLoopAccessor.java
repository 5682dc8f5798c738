package cn.syvenia.tacz.mixin.common.accessor;

import java.util.concurrent.CompletableFuture;

import net.minecraft.class_1255;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_1255.class)
public interface BlockableEventLoopAccessor {
    /**
     * Exposes submitAsync so callers can queue a Runnable on the loop and get a future back for
     * it.
     */
    @Invoker("submitAsync")
    CompletableFuture<Void> tacz$submitAsync(Runnable runnable);
}
