package com.tacz.guns.api.item.ammo;

import java.util.OptionalInt;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Where other mods register custom ammo sources; the first provider that answers wins.
 */
public final class AmmoSourceRegistry {
    public static final Event<AmmoSourceProvider> EVENT = EventFactory.createArrayBacked(AmmoSourceProvider.class,
            providers -> (shooter, gun) -> {
                for (AmmoSourceProvider provider : providers) {
                    AmmoSource source = provider.findAmmoSource(shooter, gun);
                    if (source != null) {
                        return source;
                    }
                }
                return null;
            });

    private AmmoSourceRegistry() {
    }

    /** How many unloaded rounds a custom source took back, or empty when no source feeds the gun. */
    public static OptionalInt returnToCustomSource(LivingEntity shooter, ItemStack gun, int amount) {
        AmmoSource source = EVENT.invoker().findAmmoSource(shooter, gun);
        return source == null ? OptionalInt.empty() : OptionalInt.of(source.returnAmmo(shooter, gun, amount));
    }
}
