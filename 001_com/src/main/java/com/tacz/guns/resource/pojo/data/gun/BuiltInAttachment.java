/*
 * Immutable holder for a gun's built-in attachment choice: the allowed attachment ids, an optional
 * default and display id, and whether an icon is shown; BuiltInAttachmentSerializer builds it from
 * JSON.
 */
package com.tacz.guns.resource.pojo.data.gun;

import java.util.List;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public record BuiltInAttachment(List<Identifier> getAttachments,
                                @Nullable Identifier getDefaultAttachment,
                                @Nullable Identifier getDisplayAttachment,
                                boolean isShowIcon) {
    public BuiltInAttachment {
        // List.copyOf makes the stored list unmodifiable and rejects a null list or null elements.
        getAttachments = List.copyOf(getAttachments);
    }

    @Override
    @Nullable
    public Identifier getDefaultAttachment() {
        return this.getDefaultAttachment;
    }

    @Override
    @Nullable
    public Identifier getDisplayAttachment() {
        return this.getDisplayAttachment;
    }
}
