/*
 * Gives every Entity a CompoundTag that survives saving and loading under the key BertsArmorData.
 * It also holds a temporary list that collects item entities spawned while a drop capture is open.
 * beginDrops opens the capture, each spawnAtLocation result is added while it is open, and
 * endDrops closes it and returns what was gathered.
 */
package com.belvevik.bertsarmor.fabric.mixin;

import com.belvevik.bertsarmor.fabric.PersistentArmorData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public abstract class EntityArmorDataMixin implements PersistentArmorData {
    @Unique
    private CompoundTag bertsarmor$data = new CompoundTag();
    @Unique
    private List<ItemEntity> bertsarmor$drops;

    @Override
    public CompoundTag bertsarmor$data() {
        return this.bertsarmor$data;
    }

    @Override
    public void bertsarmor$beginDrops() {
        this.bertsarmor$drops = new ArrayList<>();
    }

    @Override
    public void bertsarmor$captureDrop(ItemEntity drop) {
        // Drops spawned outside a begin/end pair are ignored, and so are null spawn results.
        if (this.bertsarmor$drops != null && drop != null) {
            this.bertsarmor$drops.add(drop);
        }
    }

    @Override
    public List<ItemEntity> bertsarmor$endDrops() {
        List<ItemEntity> drops = this.bertsarmor$drops;
        this.bertsarmor$drops = null;
        // Closing without a matching begin yields an empty list, never null.
        return drops == null ? List.of() : drops;
    }

    @Inject(method = "saveWithoutId", at = @At("RETURN"))
    private void bertsarmor$save(ValueOutput tag, CallbackInfo ci) {
        // Empty data writes nothing, so untouched entities carry no extra key.
        if (!this.bertsarmor$data.isEmpty()) {
            tag.store("BertsArmorData", CompoundTag.CODEC, this.bertsarmor$data.copy());
        }
    }

    @Inject(method = "load", at = @At("TAIL"))
    private void bertsarmor$load(ValueInput tag, CallbackInfo ci) {
        // A missing key resets the data to a fresh empty tag, replacing anything held before the
        // load. The copy keeps the entity's tag separate from the decoded one.
        this.bertsarmor$data = tag.read("BertsArmorData", CompoundTag.CODEC)
                .orElseGet(CompoundTag::new)
                .copy();
    }

    @Inject(method = "spawnAtLocation(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/item/ItemStack;F)Lnet/minecraft/world/entity/item/ItemEntity;", at = @At("RETURN"))
    private void bertsarmor$drop(ServerLevel level, ItemStack stack, float y, CallbackInfoReturnable<ItemEntity> cir) {
        this.bertsarmor$captureDrop(cir.getReturnValue());
    }
}
