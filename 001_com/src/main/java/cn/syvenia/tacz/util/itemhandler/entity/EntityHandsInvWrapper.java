/*
 * Exposes a living entity's hand slots through the shared equipment inventory wrapper by fixing
 * the HAND slot type.
 */
package cn.syvenia.tacz.util.itemhandler.entity;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

public class EntityHandsInvWrapper extends EntityEquipmentInvWrapper
{
    public EntityHandsInvWrapper(LivingEntity entity)
    {
        super(entity, EquipmentSlot.Type.HAND);
    }
}
