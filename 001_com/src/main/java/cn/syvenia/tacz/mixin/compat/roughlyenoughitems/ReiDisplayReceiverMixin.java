/*
 * Adds the display decode barrier to the REI client's packet transformer list when it registers
 * its display sync receiver. The mixin rewrites the arguments of the registerReceiver call inside
 * onInitializeClient, and @Pseudo lets it target a class absent at compile time.
 */
package cn.syvenia.tacz.mixin.compat.roughlyenoughitems;

import cn.syvenia.tacz.compat.rei.ReiDisplayDecodeBarrier;

import dev.architectury.networking.transformers.PacketTransformer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

@Pseudo
@Mixin(targets = "me.shedaniel.rei.RoughlyEnoughItemsCoreClient", remap = false)
abstract class ReiDisplayReceiverMixin {
    @ModifyArgs(method = "onInitializeClient", at = @At(value = "INVOKE",
            target = "Ldev/architectury/networking/NetworkManager;registerReceiver(" +
                    "Ldev/architectury/networking/NetworkManager$Side;" +
                    "Lnet/minecraft/network/protocol/common/custom/CustomPacketPayload$Type;" +
                    "Lnet/minecraft/network/codec/StreamCodec;" +
                    "Ljava/util/List;" +
                    "Ldev/architectury/networking/NetworkManager$NetworkReceiver;)V"))
    private void tacz$holdDisplayBytesDuringReload(Args args) {
        // Argument 1 is the payload type; only the display channel's registration is changed, and
        // other receivers keep their arguments.
        CustomPacketPayload.Type<?> type = args.get(1);
        if (!ReiDisplayDecodeBarrier.CHANNEL.equals(type.id())) return;
        List<PacketTransformer> original = args.get(3);
        // Builds a new list rather than editing the incoming one, placing the barrier after the
        // existing transformers.
        ArrayList<PacketTransformer> chain = new ArrayList<>(original);
        chain.add(new ReiDisplayDecodeBarrier());
        // Each matching registration gets a fresh barrier, whose constructor registers its own
        // tick and disconnect hooks.
        args.set(3, List.copyOf(chain));
    }
}
