// Stand-in for Minecraft's Player: a living entity with an inventory, a game mode and chat.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * containerMenu starts null here, where Minecraft's starts as the inventory menu. Reach is fixed
 * at 4.5 rather than read from the block interaction range attribute, and isCreative is always
 * false. drop ignores randomly and the thrower, and it spawns the stack motionless just below eye
 * level instead of throwing it.
 */
public abstract class Player extends LivingEntity {
    public static final EntityType<Player> TYPE = new EntityType<>("player");
    private final Inventory inventory = new Inventory(this);
    private final String name;
    private boolean creative;
    private final Abilities abilities = new Abilities();
    /** The open menu, or null when only the player's own inventory is (no menu screen open). */
    public net.minecraft.world.inventory.AbstractContainerMenu containerMenu;
    public final net.minecraft.world.inventory.InventoryMenu inventoryMenu = new net.minecraft.world.inventory.InventoryMenu();

    protected Player(Level level, String name) {
        super(TYPE, level);
        this.name = name;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public String getScoreboardName() {
        return name;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? getInventory().getSelectedItem() : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) {
            getInventory().setItem(getInventory().getSelectedSlot(), stack);
        } else {
            super.setItemSlot(slot, stack);
        }
    }

    public Abilities getAbilities() {
        return abilities;
    }

    @Override
    protected void actuallyHurt(ServerLevel level, DamageSource source, float amount) {
        if (!abilities.invulnerable) {
            super.actuallyHurt(level, source, amount);
        }
    }

    @Override
    public void tick() {
        super.tick();
    }

    public boolean isCreative() {
        return creative;
    }

    /** How far the player reaches to use or hit a block. */
    public double blockInteractionRange() {
        return 4.5;
    }

    public boolean mayBuild() {
        return !isSpectator();
    }

    /** Chat shown to this player. */
    public abstract void sendSystemMessage(Component message);

    /** The action bar text shown above the hotbar. */
    public abstract void sendOverlayMessage(Component message);

    public ItemEntity drop(ItemStack stack, boolean randomly, boolean includeThrowerName) {
        return drop(stack, randomly);
    }

    public ItemEntity drop(ItemStack stack, boolean randomly) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity entity = new ItemEntity(level, getX(), getEyePosition().y - 0.3, getZ(), stack);
        level.addFreshEntity(entity);
        return entity;
    }
}
