package cn.syvenia.tacz.mixin.common;

import cn.syvenia.tacz.api.mixin.PackRepositoryExtension;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.class_3283;
import net.minecraft.class_3285;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(class_3283.class)
public class PackRepositoryMixin implements PackRepositoryExtension {

    @Shadow @Mutable @Final
    private Set<class_3285> field_14227;

    @Override
    public synchronized void tacz$addPackFinder(class_3285 finder) {
        // Swap in a mutable, insertion-ordered set before adding
        if (!(field_14227 instanceof LinkedHashSet)) {
            // The copy keeps the current iteration order, and @Mutable is what allows the final
            // field to be reassigned. This swap runs once, and later calls add straight to the new
            // set.
            field_14227 = new LinkedHashSet<>(field_14227);
        }
        // New finders go last, and adding one that is already present changes nothing.
        this.field_14227.add(finder);
    }

}
