/*
 * Builds the recipe viewer's two attachment lookups: for each attachment, the guns that accept it
 * grouped by gun tab, and for each gun, the attachments it accepts grouped by type and split into
 * fixed-size pages. load gathers gun and attachment stacks from the common index and passes
 * predicates backed by the gun item. create does the matching and ordering, so it can also be
 * given plain lists and test predicates. The input sizes and the number of compatibility tests run
 * are kept with the results.
 */
package com.tacz.guns.compat.recipeviewer;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.GunTabType;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.item.builder.AttachmentItemBuilder;
import com.tacz.guns.api.item.builder.GunItemBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.stream.Collectors;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public record AttachmentQueryData(List<AttachmentQueryEntry> attachmentQueries,
                                  List<GunAttachmentQueryEntry> gunAttachmentQueries, int gunCount,
                                  int attachmentCount, long compatibilityChecks) {
    /**
     * Maps lowercase enum names to tabs; a gun whose type string matches none of them gets no tab
     * and is left out of the per-attachment lookup.
     */
    private static final Map<String, GunTabType> GUN_TABS = Arrays.stream(GunTabType.values())
            .collect(Collectors.toUnmodifiableMap(type -> type.name().toLowerCase(Locale.US), type -> type));

    private static final Comparator<Gun> GUN_ORDER = Comparator.comparingInt(Gun::sort)
            .thenComparing(gun -> gun.id().toString());

    private static final Comparator<Attachment> ATTACHMENT_ORDER = Comparator.comparingInt(Attachment::sort)
            .thenComparing(attachment -> attachment.id().toString());

    /**
     * Copies both lists so the record holds unmodifiable lists of its own, apart from the
     * caller's.
     */
    public AttachmentQueryData {
        attachmentQueries = List.copyOf(attachmentQueries);
        gunAttachmentQueries = List.copyOf(gunAttachmentQueries);
    }

    public static AttachmentQueryData load() {
        List<Gun> guns = new ArrayList<>();
        TimelessAPI.getAllCommonGunIndex().forEach(entry -> {
            ItemStack stack = GunItemBuilder.create().setId(entry.getKey()).build();
            // Only guns whose built stack is an IGun are kept, since both predicates passed below
            // cast the item to IGun.
            if (stack.getItem() instanceof IGun) {
                guns.add(new Gun(entry.getKey(), entry.getValue().getType(), entry.getValue().getSort(), stack));
            }
        });

        List<Attachment> attachments = new ArrayList<>();
        TimelessAPI.getAllCommonAttachmentIndex().forEach(entry -> {
            // Hidden attachments are dropped before matching, so they appear in neither lookup and
            // are not counted in attachmentCount.
            if (!entry.getValue().getPojo().isHidden()) {
                attachments.add(new Attachment(entry.getKey(), entry.getValue().getType(),
                        entry.getValue().getSort(), AttachmentItemBuilder.create().setId(entry.getKey()).build()));
            }
        });

        return create(guns, attachments,
                (gun, attachment) -> ((IGun) gun.stack().getItem()).allowAttachment(gun.stack(), attachment.stack()),
                (gun, type) -> ((IGun) gun.stack().getItem()).allowAttachmentType(gun.stack(), type));
    }

    static AttachmentQueryData create(List<Gun> guns, List<Attachment> attachments,
                                      BiPredicate<Gun, Attachment> compatible,
                                      BiPredicate<Gun, AttachmentType> allowsType) {
        List<Attachment> sortedAttachments = attachments.stream()
                .sorted(ATTACHMENT_ORDER)
                .toList();

        // Only types held by at least one attachment, excluding NONE, are offered to the type
        // predicate, which limits its calls per gun to that set.
        Set<AttachmentType> presentTypes = EnumSet.noneOf(AttachmentType.class);
        for (Attachment attachment : attachments) {
            if (attachment.type() != AttachmentType.NONE) {
                presentTypes.add(attachment.type());
            }
        }

        // Keyed by the record instances themselves, so the loops below find groups by reference
        // even if two records hold equal fields.
        Map<Attachment, Map<GunTabType, List<ItemStack>>> gunsByAttachment = new IdentityHashMap<>();
        Map<Gun, Map<AttachmentType, List<ItemStack>>> attachmentsByGun = new IdentityHashMap<>();
        long checks = 0;

        for (Gun gun : guns) {
            GunTabType gunTab = GUN_TABS.get(gun.type());
            Set<AttachmentType> allowedTypes = EnumSet.noneOf(AttachmentType.class);
            for (AttachmentType type : presentTypes) {
                if (allowsType.test(gun, type)) {
                    allowedTypes.add(type);
                }
            }

            for (Attachment attachment : sortedAttachments) {
                // Attachments of a type the gun does not allow, or of NONE, can still be matched
                // for the per-attachment lookup when the gun has a tab.
                boolean reverseEligible = allowedTypes.contains(attachment.type());
                // A skipped pair would land in neither lookup, so the compatibility test is not
                // run and not counted in checks.
                if (gunTab == null && !reverseEligible) continue;

                checks++;
                if (!compatible.test(gun, attachment)) continue;

                if (gunTab != null) {
                    // Guns are appended in the order of the guns list, which is not sorted here.
                    gunsByAttachment.computeIfAbsent(attachment, key -> new EnumMap<>(GunTabType.class))
                            .computeIfAbsent(gunTab, key -> new ArrayList<>())
                            .add(gun.stack());
                }
                if (reverseEligible) {
                    // Attachments are appended in sortedAttachments order, so each type group is
                    // already ordered by sort, then id.
                    attachmentsByGun.computeIfAbsent(gun, key -> new EnumMap<>(AttachmentType.class))
                            .computeIfAbsent(attachment.type(), key -> new ArrayList<>())
                            .add(attachment.stack());
                }
            }
        }

        List<AttachmentQueryEntry> attachmentQueries = new ArrayList<>();
        // Walks attachments in their given order and emits one entry per tab that has matches,
        // with tabs following enum order.
        for (Attachment attachment : attachments) {
            Map<GunTabType, List<ItemStack>> groups = gunsByAttachment.get(attachment);
            if (groups == null) continue;
            for (GunTabType type : GunTabType.values()) {
                List<ItemStack> matches = groups.get(type);
                if (matches != null) {
                    attachmentQueries.add(new AttachmentQueryEntry(attachment.stack(), matches));
                }
            }
        }

        List<GunAttachmentQueryEntry> gunQueries = new ArrayList<>();
        for (Gun gun : guns.stream().sorted(GUN_ORDER).toList()) {
            Map<AttachmentType, List<ItemStack>> groups = attachmentsByGun.get(gun);
            if (groups == null) continue;
            for (AttachmentType type : AttachmentType.values()) {
                List<ItemStack> matches = groups.get(type);
                if (matches == null) continue;
                int total = matches.size();
                // Ceiling division: with 54 per page, 120 matches give (120 + 53) / 54 = 3 pages,
                // covering indexes 0-53, 54-107 and 108-119.
                int pageCount = (total + GunAttachmentQueryEntry.ATTACHMENTS_PER_PAGE - 1)
                        / GunAttachmentQueryEntry.ATTACHMENTS_PER_PAGE;
                for (int page = 0; page < pageCount; page++) {
                    int from = page * GunAttachmentQueryEntry.ATTACHMENTS_PER_PAGE;
                    int to = Math.min(from + GunAttachmentQueryEntry.ATTACHMENTS_PER_PAGE, total);
                    // Page numbers are 1-based; the subList view is copied by the entry's
                    // constructor.
                    gunQueries.add(new GunAttachmentQueryEntry(gun.stack(), type, matches.subList(from, to), total,
                            page + 1, pageCount));
                }
            }
        }

        // The counts are the sizes of the input lists, including guns and attachments that matched
        // nothing.
        return new AttachmentQueryData(attachmentQueries, gunQueries, guns.size(), attachments.size(), checks);
    }

    record Gun(Identifier id, String type, int sort, ItemStack stack) {
    }

    record Attachment(Identifier id, AttachmentType type, int sort, ItemStack stack) {
    }
}
