// Stand-in for Minecraft's SoundEvents: the game sounds the project plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final Holder<SoundEvent> ITEM_BREAK = holder("entity.item.break");
    public static final Holder<SoundEvent> SHIELD_BLOCK = holder("item.shield.block");
    public static final SoundEvent BUNDLE_INSERT = new SoundEvent(Identifier.withDefaultNamespace("item.bundle.insert"));
    public static final SoundEvent BUNDLE_REMOVE_ONE = new SoundEvent(Identifier.withDefaultNamespace("item.bundle.remove_one"));
    public static final SoundEvent ITEM_FRAME_ADD_ITEM = new SoundEvent(Identifier.withDefaultNamespace("entity.item_frame.add_item"));
    public static final SoundEvent ITEM_FRAME_ROTATE_ITEM = new SoundEvent(Identifier.withDefaultNamespace("entity.item_frame.rotate_item"));
    public static final SoundEvent ITEM_FRAME_REMOVE_ITEM = new SoundEvent(Identifier.withDefaultNamespace("entity.item_frame.remove_item"));
    public static final SoundEvent IRON_DOOR_OPEN = new SoundEvent(Identifier.withDefaultNamespace("block.iron_door.open"));

    private SoundEvents() {
    }

    /**
     * These are direct holders built here, where Minecraft's sound holders are registered
     * references.
     */
    private static Holder<SoundEvent> holder(String name) {
        return Holder.direct(new SoundEvent(Identifier.withDefaultNamespace(name)));
    }
}
