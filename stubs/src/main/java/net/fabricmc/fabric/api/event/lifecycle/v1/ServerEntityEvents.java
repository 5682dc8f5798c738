// Stand-in for Fabric API's ServerEntityEvents: an entity added to a server level, and a living entity's
// equipment changed (seen on its server tick).
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public final class ServerEntityEvents {
    public static final Event<Load> ENTITY_LOAD = EventFactory.createArrayBacked(Load.class,
            listeners -> (entity, level) -> {
                for (Load listener : listeners) {
                    listener.onLoad(entity, level);
                }
            });
    public static final Event<EquipmentChange> EQUIPMENT_CHANGE = EventFactory.createArrayBacked(EquipmentChange.class,
            listeners -> (entity, slot, previous, current) -> {
                for (EquipmentChange listener : listeners) {
                    listener.onChange(entity, slot, previous, current);
                }
            });

    private ServerEntityEvents() {
    }

    @FunctionalInterface
    public interface Load {
        void onLoad(Entity entity, ServerLevel level);
    }

    @FunctionalInterface
    public interface EquipmentChange {
        void onChange(net.minecraft.world.entity.LivingEntity entity, net.minecraft.world.entity.EquipmentSlot slot,
                      net.minecraft.world.item.ItemStack previous, net.minecraft.world.item.ItemStack current);
    }
}
