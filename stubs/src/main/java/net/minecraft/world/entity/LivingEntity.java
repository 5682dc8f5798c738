// Stand-in for Minecraft's LivingEntity: health (guarded by armor), equipment and the item in use, and its attributes (each at
// its default until modified). On the server, each tick compares the equipment with the last tick's and
// posts each changed slot (Fabric API's equipment change event).
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Maximum health is fixed at 20 here, not read from the max health attribute. hurtServer skips
 * Minecraft's hurt cooldown, and armor takes a flat 4 % per point, up to 80 %, whatever the
 * damage, while Minecraft's formula weakens armor against heavy hits and counts toughness.
 * addEffect always replaces an effect of the same kind, where Minecraft keeps the stronger or
 * longer one, and effects here only count down. Nothing is saved or loaded, and a finished item's
 * result goes only to the main hand, where Minecraft puts it in the hand that used it.
 */
public abstract class LivingEntity extends Entity implements ItemOwner {
    /** The damage last taken, and the ticks left in which a new hit only counts above it. */
    protected float lastHurt;
    public int damageCooldownTime;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute>, net.minecraft.world.entity.ai.attributes.AttributeInstance> attributes =
            new java.util.HashMap<>();
    private float health = 20.0F;
    private ItemStack useItem = ItemStack.EMPTY;
    private int useItemRemaining;
    private final Map<net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect>, net.minecraft.world.effect.MobEffectInstance> effects = new java.util.HashMap<>();

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(net.minecraft.world.level.storage.ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(net.minecraft.world.level.storage.ValueOutput output) {
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public net.minecraft.world.entity.ai.attributes.AttributeInstance getAttribute(
            net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attribute) {
        return attributes.computeIfAbsent(attribute, key -> new net.minecraft.world.entity.ai.attributes.AttributeInstance(key.value().getDefaultValue()));
    }

    public double getAttributeValue(net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attribute) {
        return getAttribute(attribute).getValue();
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    public float getHealth() {
        return health;
    }

    public float getMaxHealth() {
        return 20.0F;
    }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty() && !isUsingItem()) {
            useItem = stack;
            useItemRemaining = stack.getItem().getUseDuration(stack, this);
        }
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    /** Damage on the server: it is applied, and at no health left the entity dies. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isRemoved() || health <= 0.0F) {
            return false;
        }
        actuallyHurt(level, source, amount);
        if (health <= 0.0F) {
            die(source);
        }
        return true;
    }

    /** Unless the damage bypasses armor, each armor point takes 4 % of it, 20 points or more 80 %. */
    protected void actuallyHurt(ServerLevel level, DamageSource source, float amount) {
        float absorbed = source.bypassesArmor() ? 0.0F : Math.min(20, getArmorValue()) / 25.0F;
        health = Math.max(0.0F, health - amount * (1.0F - absorbed));
    }

    public int getArmorValue() {
        return (int) Math.floor(getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR));
    }

    public void die(DamageSource source) {
        if (level instanceof ServerLevel serverLevel) {
            dropAllDeathLoot(serverLevel, source);
        }
        discard();
    }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        dropEquipment(level);
    }

    /** Drops what the entity wears and holds. */
    protected void dropEquipment(ServerLevel level) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            if (!stack.isEmpty()) {
                setItemSlot(slot, ItemStack.EMPTY);
                spawnAtLocation(level, stack, 0.0F);
            }
        }
    }

    /** Adds the effect, or replaces the one of the same kind. */
    public boolean addEffect(net.minecraft.world.effect.MobEffectInstance effect) {
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean hasEffect(net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> effect) {
        return effects.containsKey(effect);
    }

    @Override
    public void tick() {
        super.tick();
        if (level instanceof ServerLevel) {
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                ItemStack previous = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
                ItemStack current = getItemBySlot(slot);
                if (!ItemStack.matches(previous, current)) {
                    net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents.EQUIPMENT_CHANGE.invoker().onChange(this, slot, previous, current);
                    lastEquipment.put(slot, current.copy());
                }
            }
        }
        effects.values().removeIf(effect -> !effect.tick());
        if (isUsingItem()) {
            ItemStack stack = useItem;
            stack.getItem().onUseTick(level, this, stack, --useItemRemaining);
            if (useItemRemaining <= 0 && isUsingItem()) {
                ItemStack result = stack.getItem().finishUsingItem(stack, level, this);
                if (getMainHandItem() == stack) {
                    setItemInHand(InteractionHand.MAIN_HAND, result);
                }
                stopUsingItem();
            }
        }
    }
}
