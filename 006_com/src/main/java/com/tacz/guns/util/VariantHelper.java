package com.tacz.guns.util;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * 配件变体存储辅助类。
 * <p>
 * 变体选择存储在 ItemStack 的 NBT 中。
 * </p>
 *
 * <h2>使用示例</h2>
 * <pre>{@code
 * // 设置变体
 * VariantHelper.setVariant(attachmentStack, new ResourceLocation("mygun", "small"));
 *
 * // 获取变体
 * ResourceLocation variant = VariantHelper.getVariant(attachmentStack);
 *
 * // 检查是否有变体
 * boolean hasVariant = VariantHelper.hasVariant(attachmentStack);
 * }</pre>
 */
public final class VariantHelper {

    /** 变体 NBT 标签名。 */
    private static final String VARIANT_TAG = "Variant";

    /**
     * 工具类，不可实例化。
     */
    private VariantHelper() {}

    /**
     * 设置配件物品的变体。
     *
     * @param attachmentStack 配件物品堆
     * @param variantId       变体 ID
     */
    public static void setVariant(ItemStack attachmentStack, ResourceLocation variantId) {
        // 空物品堆或空 ID 时不写入，避免为空堆创建 NBT。
        if (attachmentStack.m_41619_() || variantId == null) return;
        CompoundTag tag = attachmentStack.m_41784_();
        tag.m_128359_(VARIANT_TAG, variantId.toString());
    }

    /**
     * 获取配件物品的变体 ID。
     *
     * @param attachmentStack 配件物品堆
     * @return 变体 ID，不存在返回 null
     */
    @Nullable
    public static ResourceLocation getVariant(ItemStack attachmentStack) {
        if (attachmentStack.m_41619_()) return null;
        CompoundTag tag = attachmentStack.m_41783_();
        // 类型 8 为字符串标签；缺失或类型不符时视为无变体。
        if (tag == null || !tag.m_128425_(VARIANT_TAG, 8)) return null;
        // 无法解析的字符串返回 null，因此 hasVariant 对非法值返回 false。
        return ResourceLocation.m_135820_(tag.m_128461_(VARIANT_TAG));
    }

    /**
     * 检查配件物品是否选择了变体。
     *
     * @param attachmentStack 配件物品堆
     * @return 是否有变体
     */
    public static boolean hasVariant(ItemStack attachmentStack) {
        return getVariant(attachmentStack) != null;
    }

    /**
     * 移除配件物品的变体。
     *
     * @param attachmentStack 配件物品堆
     */
    public static void removeVariant(ItemStack attachmentStack) {
        if (attachmentStack.m_41619_()) return;
        CompoundTag tag = attachmentStack.m_41783_();
        // 无 NBT 时无需创建，直接跳过。
        if (tag != null) {
            tag.m_128473_(VARIANT_TAG);
        }
    }
}
