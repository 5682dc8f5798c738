/*
 * Exposes a living entity's humanoid armor slots through the shared equipment inventory wrapper by
 * fixing the slot type.
 */
package cn.syvenia.tacz.util.itemhandler.entity;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

public class EntityArmorInvWrapper extends EntityEquipmentInvWrapper
{
    public EntityArmorInvWrapper(LivingEntity entity)
    {
        super(entity, EquipmentSlot.Type.HUMANOID_ARMOR);
    }
}
