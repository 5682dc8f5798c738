package com.tacz.guns.api.item.gun;

import com.tacz.guns.api.DefaultAssets;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.GunTabType;
import com.tacz.guns.api.item.IAttachment;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.item.builder.AttachmentItemBuilder;
import com.tacz.guns.api.item.builder.GunItemBuilder;
import com.tacz.guns.api.item.nbt.GunItemDataAccessor;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.data.gun.FeedType;
import com.tacz.guns.util.ContentPackOrder;
import com.tacz.guns.util.GunAmmoUnloadHelper;
import com.tacz.guns.util.ItemNbtUtils;
import com.tacz.guns.util.SlotAdapterHelper;

import java.util.List;
import java.util.Locale;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The base of gun items: the gun's state lives in the stack's data (GunItemDataAccessor); what the
 * gun may do comes from its gun pack entry.
 */
public abstract class AbstractGunItem extends Item implements GunItemDataAccessor {
    protected AbstractGunItem(Properties properties) {
        super(properties);
    }

    /** A stack of every loaded gun of this tab's type, in pack order. */
    public static List<ItemStack> fillItemCategory(GunTabType type) {
        String typeName = type.name().toLowerCase(Locale.ROOT);
        return TimelessAPI.getAllCommonGunIndex().stream()
                .filter(entry -> typeName.equals(entry.getValue().getType()))
                .sorted(ContentPackOrder.byPackThenSort(CommonGunIndex::getSort))
                .map(entry -> GunItemBuilder.create().setId(entry.getKey()).build())
                .toList();
    }

    /** The display the stack names, else the one its gun's pack entry names. */
    @Override
    public Identifier getGunDisplayId(ItemStack gun) {
        return ItemNbtUtils.getTag(gun).getString(GUN_DISPLAY_ID_TAG).map(Identifier::tryParse)
                .or(() -> TimelessAPI.getCommonGunIndex(getGunId(gun)).map(index -> index.getPojo().getDisplay()))
                .orElse(DefaultAssets.EMPTY_GUN_ID);
    }

    @Override
    public boolean useInventoryAmmo(ItemStack gun) {
        return TimelessAPI.getCommonGunIndex(getGunId(gun))
                .map(index -> index.getGunData().getReloadData().getType() == FeedType.INVENTORY)
                .orElse(false);
    }

    @Override
    public boolean allowAttachmentType(ItemStack gun, AttachmentType type) {
        return type != AttachmentType.NONE && TimelessAPI.getCommonGunIndex(getGunId(gun))
                .map(index -> index.getGunData().getAllowAttachments().contains(type))
                .orElse(false);
    }

    /** Whether the gun, through its selected slot adapter or its own allow tags, takes the attachment. */
    @Override
    public boolean allowAttachment(ItemStack gun, ItemStack attachment) {
        IAttachment iAttachment = IAttachment.getIAttachmentOrNull(attachment);
        return iAttachment != null
                && SlotAdapterHelper.allowsAttachment(gun, iAttachment.getType(attachment), iAttachment.getAttachmentId(attachment));
    }

    /** The attachment the gun's model shows in the slot while none is installed, or an empty stack. */
    @Override
    public ItemStack getBuiltinAttachment(ItemStack gun, AttachmentType type) {
        return TimelessAPI.getCommonGunIndex(getGunId(gun))
                .map(index -> index.getGunData().getBuiltInAttachmentOptions().get(type))
                .map(builtIn -> builtIn.getDisplayAttachment())
                .map(id -> AttachmentItemBuilder.create().setId(id).build())
                .orElse(ItemStack.EMPTY);
    }

    /** Unloads the whole magazine, the chambered round staying, and gives the rounds back. */
    @Override
    public void dropAllAmmo(Player player, ItemStack gun) {
        TimelessAPI.getCommonGunIndex(getGunId(gun))
                .ifPresent(index -> GunAmmoUnloadHelper.unloadAmmo(player, gun, this, index, false, -1));
    }
}
