/*
 * Holds one page of the attachments a gun accepts for one attachment type, as produced by
 * AttachmentQueryData's paging. Each page carries its 1-based page number, the page count and the
 * total across all pages, so a page can show where it sits.
 */
package com.tacz.guns.compat.recipeviewer;

import com.tacz.guns.api.item.attachment.AttachmentType;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public class GunAttachmentQueryEntry {
    public static final int ATTACHMENTS_PER_PAGE = 54;

    private final ItemStack gunStack;
    private final AttachmentType attachmentType;
    private final List<ItemStack> attachmentStacks;
    private final int totalAttachmentCount;
    private final int pageNumber;
    private final int pageCount;

    GunAttachmentQueryEntry(ItemStack gunStack, AttachmentType attachmentType, List<ItemStack> attachmentStacks,
                                   int totalAttachmentCount, int pageNumber, int pageCount) {
        this.gunStack = gunStack;
        this.attachmentType = attachmentType;
        // Copies the list, which the builder passes as a subList view, so the entry keeps an
        // unmodifiable list of its own.
        this.attachmentStacks = List.copyOf(attachmentStacks);
        this.totalAttachmentCount = totalAttachmentCount;
        this.pageNumber = pageNumber;
        this.pageCount = pageCount;
    }

    public static List<GunAttachmentQueryEntry> getAllGunAttachmentQueryEntries() {
        // Rebuilds all attachment data from the index on each call.
        return AttachmentQueryData.load().gunAttachmentQueries();
    }

    public ItemStack getGunStack() {
        return gunStack;
    }

    public AttachmentType getAttachmentType() {
        return attachmentType;
    }

    public List<ItemStack> getAttachmentStacks() {
        return attachmentStacks;
    }

    public int getTotalAttachmentCount() {
        return totalAttachmentCount;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getPageCount() {
        return pageCount;
    }
}
