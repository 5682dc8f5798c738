/*
 * Appends a fresh decode barrier to the packet transformer list that REI's client initialiser
 * passes when it registers the display-sync receiver. Registrations for other payload types keep
 * their arguments unchanged.
 */
package cn.syvenia.tacz.mixin.compat.roughlyenoughitems;

import cn.syvenia.tacz.compat.rei.ReiDisplayDecodeBarrier;

import dev.architectury.networking.NetworkManager;
import dev.architectury.networking.transformers.PacketTransformer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_8710;
import net.minecraft.class_9139;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Desc;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

@Pseudo
@Mixin(targets = "me.shedaniel.rei.RoughlyEnoughItemsCoreClient", remap = false)
abstract class ReiDisplayReceiverMixin {
    /**
     * require = 1 makes mixin loading fail if this registerReceiver call is not found in the
     * target.
     */
    @ModifyArgs(
            method = "onInitializeClient",
            at = @At(value = "INVOKE", desc = @Desc(owner = NetworkManager.class, value = "registerReceiver",
                    args = { NetworkManager.Side.class, class_8710.class_9154.class, class_9139.class,
                            List.class, NetworkManager.NetworkReceiver.class })),
            require = 1
    )
    private void tacz$holdDisplayBytesDuringReload(Args args) {
        // Argument 1 is the payload type, whose id is compared with the display-sync channel;
        // argument 3 is the transformer list.
        class_8710.class_9154<?> type = args.get(1);
        if (!ReiDisplayDecodeBarrier.CHANNEL.equals(type.comp_2242())) {
            return;
        }
        List<PacketTransformer> original = args.get(3);
        ArrayList<PacketTransformer> chain = new ArrayList<>(original);
        chain.add(new ReiDisplayDecodeBarrier());
        // The barrier goes last in the chain, and the list is replaced with an unmodifiable copy.
        args.set(3, List.copyOf(chain));
    }
}
