package com.tacz.guns.util;

import com.tacz.guns.resource.CommonAssetsManager;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * Attachment tag lookups: a tag's entries are attachment ids and "#"-prefixed tags that nest.
 */
public final class AllowAttachmentTagMatcher {
    private AllowAttachmentTagMatcher() {
    }

    /** Whether the gun's allow list names the attachment, directly or through a tag. */
    public static boolean match(Identifier gunId, Identifier attachmentId) {
        CommonAssetsManager assets = CommonAssetsManager.get();
        return expand(assets.getAllowAttachmentTags(gunId), null, assets::getAttachmentTags).contains(attachmentId);
    }

    /** Whether the tag holds the attachment, directly or through nested tags. */
    public static boolean matchTag(Identifier tagId, Identifier attachmentId) {
        return expand(Set.of("#" + tagId), null, CommonAssetsManager.get()::getAttachmentTags).contains(attachmentId);
    }

    /**
     * The ids the entries name, in order: plain ids as they are, "#tag" entries replaced by their
     * tag's entries. Each tag is expanded once (visited holds the tags already expanded; null for
     * none), so cycles end. Entries that are no valid id are skipped.
     */
    public static Set<Identifier> expand(Collection<String> entries, @Nullable Set<Identifier> visited,
            Function<Identifier, Set<String>> tags) {
        Set<Identifier> seen = visited == null ? new HashSet<>() : visited;
        Set<Identifier> result = new LinkedHashSet<>();
        for (String entry : entries) {
            if (entry == null) {
                continue;
            }
            if (entry.startsWith("#")) {
                Identifier tagId = Identifier.tryParse(entry.substring(1));
                if (tagId != null && seen.add(tagId)) {
                    Set<String> nested = tags.apply(tagId);
                    if (nested != null) {
                        result.addAll(expand(nested, seen, tags));
                    }
                }
            } else {
                Identifier id = Identifier.tryParse(entry);
                if (id != null) {
                    result.add(id);
                }
            }
        }
        return result;
    }
}
