/*
 * Pairs every gun with every attachment in one pass and builds two sets of JEI entries. For each
 * attachment, it collects the guns that accept it, grouped by gun tab. For each gun, it collects
 * the attachments it accepts, grouped by attachment type and split into pages of 54. load reads
 * the gun and attachment indexes, builds one stack per id, and passes them to create with
 * predicates backed by IGun. create does the pairing and works on any lists and predicates it is
 * given. The record keeps both entry lists, the input sizes and the number of compatibility tests
 * that were run.
 */
package com.tacz.guns.compat.jei.entry;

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

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record AttachmentQueryData(
        List<AttachmentQueryEntry> attachmentQueries,
        List<GunAttachmentQueryEntry> gunAttachmentQueries,
        int gunCount,
        int attachmentCount,
        long compatibilityChecks
) {
    /**
     * Maps each GunTabType by its lowercase name so a gun's type string can be matched against it.
     * A type string with no matching tab gives null below.
     */
    private static final Map<String, GunTabType> GUN_TABS = Arrays.stream(GunTabType.values())
            .collect(Collectors.toUnmodifiableMap(type -> type.name().toLowerCase(Locale.US), type -> type));
    /**
     * Guns are ordered by sort value first, with the id text breaking ties, so equal sort values
     * still come out in a fixed order.
     */
    private static final Comparator<Gun> GUN_ORDER = Comparator.comparingInt(Gun::sort)
            .thenComparing(gun -> gun.id().toString());
    private static final Comparator<Attachment> ATTACHMENT_ORDER = Comparator.comparingInt(Attachment::sort)
            .thenComparing(attachment -> attachment.id().toString());

    public AttachmentQueryData {
        // List.copyOf gives unmodifiable lists and rejects null elements, so the stored entry
        // lists can't be changed after construction.
        attachmentQueries = List.copyOf(attachmentQueries);
        gunAttachmentQueries = List.copyOf(gunAttachmentQueries);
    }

    public static AttachmentQueryData load() {
        List<Gun> guns = new ArrayList<>();
        TimelessAPI.getAllCommonGunIndex().forEach(entry -> {
            ItemStack gunStack = GunItemBuilder.create().setId(entry.getKey()).build();
            // Only ids whose built stack holds an IGun are kept, which is why the predicates below
            // can cast without checking.
            if (gunStack.m_41720_() instanceof IGun) {
                guns.add(new Gun(entry.getKey(), entry.getValue().getType(), entry.getValue().getSort(), gunStack));
            }
        });

        List<Attachment> attachments = new ArrayList<>();
        TimelessAPI.getAllCommonAttachmentIndex().forEach(entry -> {
            // Hidden attachments are dropped here, so they never appear in any query or in
            // attachmentCount.
            if (!entry.getValue().getPojo().isHidden()) {
                attachments.add(new Attachment(
                        entry.getKey(),
                        entry.getValue().getType(),
                        entry.getValue().getSort(),
                        AttachmentItemBuilder.create().setId(entry.getKey()).build()
                ));
            }
        });

        return create(guns, attachments,
                (gun, attachment) -> ((IGun) gun.stack().m_41720_()).allowAttachment(gun.stack(), attachment.stack()),
                (gun, type) -> ((IGun) gun.stack().m_41720_()).allowAttachmentType(gun.stack(), type));
    }

    static AttachmentQueryData create(
            List<Gun> guns,
            List<Attachment> attachments,
            BiPredicate<Gun, Attachment> compatible,
            BiPredicate<Gun, AttachmentType> allowsType
    ) {
        List<Attachment> sortedAttachments = attachments.stream()
                .sorted(ATTACHMENT_ORDER)
                .toList();
        // Each gun is only asked about types that some attachment actually has. NONE is left out,
        // so a NONE attachment is never reverse-eligible and can only reach the gun-tab grouping.
        Set<AttachmentType> presentTypes = EnumSet.noneOf(AttachmentType.class);
        for (Attachment attachment : attachments) {
            if (attachment.type() != AttachmentType.NONE) {
                presentTypes.add(attachment.type());
            }
        }

        // The later loops look up the very same Gun and Attachment instances that were stored, so
        // keying by identity is enough to find them.
        Map<Attachment, Map<GunTabType, List<ItemStack>>> gunsByAttachment = new IdentityHashMap<>();
        Map<Gun, Map<AttachmentType, List<ItemStack>>> attachmentsByGun = new IdentityHashMap<>();
        long compatibilityChecks = 0;

        // Guns are visited in GUN_ORDER and attachments in ATTACHMENT_ORDER, so every list built
        // inside this loop is already sorted without a later pass.
        for (Gun gun : guns.stream().sorted(GUN_ORDER).toList()) {
            GunTabType gunTab = GUN_TABS.get(gun.type());
            Set<AttachmentType> allowedTypes = EnumSet.noneOf(AttachmentType.class);
            for (AttachmentType type : presentTypes) {
                if (allowsType.test(gun, type)) {
                    allowedTypes.add(type);
                }
            }

            for (Attachment attachment : sortedAttachments) {
                // reverseEligible means the gun allows this attachment's type at all. If the gun
                // has no tab and the type is not eligible, neither map can take the pair, so the
                // compatibility test is skipped and not counted.
                boolean reverseEligible = allowedTypes.contains(attachment.type());
                if (gunTab == null && !reverseEligible) {
                    continue;
                }
                // This counts only tests that actually run. With 10 guns and 20 attachments it is
                // at most 200, and every skipped pair lowers it.
                compatibilityChecks++;
                if (!compatible.test(gun, attachment)) {
                    continue;
                }
                if (gunTab != null) {
                    gunsByAttachment
                            .computeIfAbsent(attachment, ignored -> new EnumMap<>(GunTabType.class))
                            .computeIfAbsent(gunTab, ignored -> new ArrayList<>())
                            .add(gun.stack());
                }
                if (reverseEligible) {
                    attachmentsByGun
                            .computeIfAbsent(gun, ignored -> new EnumMap<>(AttachmentType.class))
                            .computeIfAbsent(attachment.type(), ignored -> new ArrayList<>())
                            .add(attachment.stack());
                }
            }
        }

        List<AttachmentQueryEntry> attachmentQueries = new ArrayList<>();
        // Entries follow the input order of attachments, not ATTACHMENT_ORDER. Each attachment
        // gets one entry per gun tab, in enum declaration order, and each entry holds all matching
        // guns without paging.
        for (Attachment attachment : attachments) {
            Map<GunTabType, List<ItemStack>> groups = gunsByAttachment.get(attachment);
            if (groups == null) {
                continue;
            }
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
            if (groups == null) {
                continue;
            }
            for (AttachmentType type : AttachmentType.values()) {
                List<ItemStack> matches = groups.get(type);
                if (matches == null) {
                    continue;
                }
                int total = matches.size();
                // A page holds 54 stacks, six rows of nine. Ceiling division gives the page count:
                // for example, 120 matches make (120 + 53) / 54 = 3 pages of 54, 54 and 12.
                int page = 54;
                int pages = (total + page - 1) / page;
                for (int pageIndex = 0; pageIndex < pages; pageIndex++) {
                    gunQueries.add(new GunAttachmentQueryEntry(
                            gun.stack(),
                            type,
                            matches.subList(pageIndex * page, Math.min((pageIndex + 1) * page, total)),
                            total,
                            pageIndex + 1,
                            pages
                    ));
                }
            }
        }
        // gunCount and attachmentCount are the sizes of the loaded inputs, not the number of guns
        // or attachments that produced entries.
        return new AttachmentQueryData(attachmentQueries, gunQueries, guns.size(), attachments.size(), compatibilityChecks);
    }

    /**
     * type is the gun's raw type string, looked up in GUN_TABS, and sort feeds GUN_ORDER.
     */
    record Gun(ResourceLocation id, String type, int sort, ItemStack stack) {
    }

    record Attachment(ResourceLocation id, AttachmentType type, int sort, ItemStack stack) {
    }
}
