package com.tacz.guns.client.gui.components;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * 为创意模式物品栏中的 TACZ 页签添加左侧内容包筛选栏。
 */
public class CreativePackFilters {
    private static final net.minecraft.class_2960 TAB_TEXTURE = new net.minecraft.class_2960("textures/gui/recipe_book.png");

    private static final net.minecraft.class_2960 ALL_PACKS_ICON = new net.minecraft.class_2960("tacz", "textures/gui/creative_pack_all.png");

    private static final int VISIBLE_PACKS = 3;
    private static final int TAB_HEIGHT = 26;
    private static final int TAB_SPACING = 29;

    private final net.minecraft.class_481 screen;
    private final Runnable resetScroll;
    private final Map<net.minecraft.class_1761, String> selections = new IdentityHashMap<>();
    private final List<PackFilterButton> buttons = new ArrayList<>();
    private final List<FilterOption> options = new ArrayList<>();
    private net.minecraft.class_4185 previousButton;
    private net.minecraft.class_4185 nextButton;
    private net.minecraft.class_1761 currentTab;
    private java.util.Collection<net.minecraft.class_1799> sourceItems;
    private long packInfoVersion = -1L;
    private int packScroll;

    public CreativePackFilters(net.minecraft.class_481 screen, Runnable resetScroll) {
        this.screen = screen;
        this.resetScroll = resetScroll;
    }

    public void init(java.util.function.Consumer<net.minecraft.class_339> add, net.minecraft.class_1761 tab) {
        buttons.clear();
        // Uses <= to make 4 buttons: button 0 is always "All", and 1 to 3 show the scrolling
        // packs.
        for (int i = 0; i <= VISIBLE_PACKS; i++) {
            PackFilterButton button = new PackFilterButton(((cn.syvenia.tacz.mixin.client.accessor.AbstractContainerScreenAccessor) screen).tacz$getGuiLeft() - 28,
                    ((cn.syvenia.tacz.mixin.client.accessor.AbstractContainerScreenAccessor) screen).tacz$getGuiTop() + 11 + i * TAB_SPACING);
            buttons.add(button);
            add.accept(button);
        }
        // The arrows sit just above the first tab and just below the last (11 + 3 * 29 + 26 =
        // 124).
        previousButton = net.minecraft.class_4185.method_46430(net.minecraft.class_2561.method_43470("▲"), button -> scrollPacks(-1))
                .method_46434(((cn.syvenia.tacz.mixin.client.accessor.AbstractContainerScreenAccessor) screen).tacz$getGuiLeft() - 24,
                        ((cn.syvenia.tacz.mixin.client.accessor.AbstractContainerScreenAccessor) screen).tacz$getGuiTop() - 3, 20, 12)
                .method_46436(net.minecraft.class_7919.method_47407(net.minecraft.class_2561.method_43471("gui.tacz.creative_pack_filter.previous")))
                .method_46431();
        nextButton = net.minecraft.class_4185.method_46430(net.minecraft.class_2561.method_43470("▼"), button -> scrollPacks(1))
                .method_46434(((cn.syvenia.tacz.mixin.client.accessor.AbstractContainerScreenAccessor) screen).tacz$getGuiLeft() - 24,
                        ((cn.syvenia.tacz.mixin.client.accessor.AbstractContainerScreenAccessor) screen).tacz$getGuiTop() + 127, 20, 12)
                .method_46436(net.minecraft.class_7919.method_47407(net.minecraft.class_2561.method_43471("gui.tacz.creative_pack_filter.next")))
                .method_46431();
        add.accept(previousButton);
        add.accept(nextButton);
        updateTab(tab, true);
    }

    public void updateTab(net.minecraft.class_1761 tab, boolean force) {
        if (!com.tacz.guns.config.client.RenderConfig.RENDER_CREATIVE_PACK_SIDEBAR.get()) {
            // This must run before hideWidgets, which nulls currentTab; it restores the unfiltered
            // list.
            if (currentTab == tab) showItems(tab.method_47313());
            selections.clear();
            hideWidgets();
            return;
        }
        net.minecraft.class_2960 tabId = net.minecraft.class_7923.field_44687.method_10221(tab);
        // Only tacz tabs whose method_47312 is field_41052 get the sidebar.
        if (tabId == null || !"tacz".equals(tabId.method_12836())
                || tab.method_47312() != net.minecraft.class_1761.class_7916.field_41052) {
            hideWidgets();
            return;
        }
        java.util.Collection<net.minecraft.class_1799> items = tab.method_47313();
        long packInfoVersion = com.tacz.guns.client.resource.ClientAssetsManager.INSTANCE.getPackInfoReloadVersion();
        // The rebuild is skipped unless forced, or the tab, the item collection instance, or the
        // pack info reload version changed.
        if (!force && currentTab == tab && sourceItems == items && this.packInfoVersion == packInfoVersion) return;
        // The scroll is kept within a tab and clamped later; it restarts only on a tab change.
        if (currentTab != tab) packScroll = 0;
        currentTab = tab;
        sourceItems = items;
        this.packInfoVersion = packInfoVersion;
        options.clear();
        java.util.List<net.minecraft.class_1799> allItems = items.stream()
                .map(net.minecraft.class_1799::method_7972).toList();
        // Index 0 is always "All" with a null namespace, so options is never empty and index 0 is
        // a valid fallback.
        options.add(new FilterOption(null, net.minecraft.class_2561.method_43471("gui.tacz.creative_pack_filter.all"),
                net.minecraft.class_1799.field_8037, ALL_PACKS_ICON, allItems));
        Map<String, java.util.List<net.minecraft.class_1799>> groups = groupItems(items);
        groups.forEach((namespace, groupItems) -> {
            com.tacz.guns.client.resource.pojo.PackInfo info = com.tacz.guns.client.resource.ClientAssetsManager.INSTANCE.getPackInfo(namespace);
            // Falls back to the raw namespace when the pack has no info, a blank name, or the
            // no-name key.
            net.minecraft.class_2561 name = info == null || info.getName() == null || info.getName().isBlank()
                    || "custom.tacz.error.no_name".equals(info.getName())
                    ? net.minecraft.class_2561.method_43470(namespace)
                    : net.minecraft.class_2561.method_43471(info.getName());
            net.minecraft.class_2960 logo = info == null ? null : info.getLogo(namespace);
            // A logo with no resource is dropped, so the button draws the first item instead.
            if (logo != null && net.minecraft.class_310.method_1551().method_1478().method_14486(logo).isEmpty()) logo = null;
            FilterOption option = new FilterOption(namespace, name,
                    groupItems.get(0).method_7972(), logo, groupItems);
            // The tacz pack is placed right after "All"; other packs keep first-seen order.
            if ("tacz".equals(namespace)) options.add(1, option);
            else options.add(option);
        });
        String selected = selections.get(tab);
        // A remembered pack that no longer has items in this tab is forgotten.
        if (selected != null && !groups.containsKey(selected)) selections.remove(tab);
        packScroll = net.minecraft.class_3532.method_15340(packScroll, 0, maxScroll());
        updateButtons();
        applyFilter();
    }

    private void hideWidgets() {
        currentTab = null;
        sourceItems = null;
        buttons.forEach(button -> button.setOption(null));
        previousButton.field_22764 = previousButton.field_22763 = nextButton.field_22764 = nextButton.field_22763 = false;
    }

    /**
     * Empty stacks are skipped. Groups keep insertion order and hold copies of the stacks.
     */
    static Map<String, java.util.List<net.minecraft.class_1799>> groupItems(java.util.Collection<net.minecraft.class_1799> items) {
        Map<String, java.util.List<net.minecraft.class_1799>> groups = new java.util.LinkedHashMap<>();
        for (net.minecraft.class_1799 stack : items) {
            if (stack.method_7960()) continue;
            net.minecraft.class_1799 copy = stack.method_7972();
            groups.computeIfAbsent(getContentId(copy).method_12836(), key -> new ArrayList<>()).add(copy);
        }
        return groups;
    }

    static net.minecraft.class_2960 getContentId(net.minecraft.class_1799 stack) {
        if (stack.method_7909() instanceof com.tacz.guns.api.item.IGun gun) return gun.getGunId(stack);
        if (stack.method_7909() instanceof com.tacz.guns.api.item.IAmmo ammo) return ammo.getAmmoId(stack);
        if (stack.method_7909() instanceof com.tacz.guns.api.item.IAttachment attachment) return attachment.getAttachmentId(stack);
        if (stack.method_7909() instanceof com.tacz.guns.api.item.IBlock block) return block.getBlockId(stack);
        // An ammo box holding the empty ammo id falls through to the item's registry id.
        if (stack.method_7909() instanceof com.tacz.guns.api.item.IAmmoBox box) {
            net.minecraft.class_2960 ammoId = box.getAmmoId(stack);
            if (!com.tacz.guns.api.DefaultAssets.EMPTY_AMMO_ID.equals(ammoId)) return ammoId;
        }
        return net.minecraft.class_7923.field_41178.method_10221(stack.method_7909());
    }

    private void select(FilterOption option) {
        // "All" removes the entry, so the map holds only real namespaces; keys are compared by tab
        // identity.
        if (option.namespace() == null) selections.remove(currentTab);
        else selections.put(currentTab, option.namespace());
        applyFilter();
    }

    private void applyFilter() {
        String selected = selections.get(currentTab);
        FilterOption option = options.stream().filter(entry -> java.util.Objects.equals(entry.namespace(), selected))
                .findFirst().orElse(options.get(0));
        showItems(option.items());
    }

    private void showItems(java.util.Collection<net.minecraft.class_1799> items) {
        ((net.minecraft.class_481.class_483) screen.method_17577()).field_2897.clear();
        items.forEach(stack -> ((net.minecraft.class_481.class_483) screen.method_17577()).field_2897.add(stack.method_7972()));
        resetScroll.run();
        ((net.minecraft.class_481.class_483) screen.method_17577()).method_2473(0.0F);
    }

    private int maxScroll() {
        // "All" is pinned, so with 6 options (5 packs) the maximum scroll is 5 - 3 = 2.
        return Math.max(0, options.size() - 1 - VISIBLE_PACKS);
    }

    private void scrollPacks(int delta) {
        packScroll = net.minecraft.class_3532.method_15340(packScroll + delta, 0, maxScroll());
        updateButtons();
    }

    private void updateButtons() {
        buttons.get(0).setOption(options.get(0));
        for (int i = 1; i < buttons.size(); i++) {
            // Buttons 1 to 3 show options packScroll + 1 to packScroll + 3; slots past the end are
            // hidden.
            int optionIndex = packScroll + i;
            buttons.get(i).setOption(optionIndex < options.size() ? options.get(optionIndex) : null);
        }
        // Arrows show only when packs overflow, and each is enabled only if it can still move.
        previousButton.field_22764 = nextButton.field_22764 = maxScroll() > 0;
        previousButton.field_22763 = packScroll > 0;
        nextButton.field_22763 = packScroll < maxScroll();
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        if (!com.tacz.guns.config.client.RenderConfig.RENDER_CREATIVE_PACK_SIDEBAR.get()
                || currentTab == null || delta == 0) return false;
        int x = ((cn.syvenia.tacz.mixin.client.accessor.AbstractContainerScreenAccessor) screen).tacz$getGuiLeft() - 28;
        int y = ((cn.syvenia.tacz.mixin.client.accessor.AbstractContainerScreenAccessor) screen).tacz$getGuiTop() + 11;
        // The hit area spans the 32-wide tab column, from the first tab's top to the last tab's
        // bottom; outside it the scroll passes on.
        if (mouseX < x || mouseX >= x + 32 || mouseY < y || mouseY >= y + TAB_SPACING * VISIBLE_PACKS + TAB_HEIGHT) return false;
        // Positive delta moves toward the start of the list.
        scrollPacks(delta > 0 ? -1 : 1);
        return true;
    }

    private record FilterOption(@Nullable String namespace, net.minecraft.class_2561 name, net.minecraft.class_1799 icon,
                                @Nullable net.minecraft.class_2960 logo, java.util.List<net.minecraft.class_1799> items) {
    }

    private class PackFilterButton extends net.minecraft.class_4185 {
        @Nullable
        private FilterOption option;

        private PackFilterButton(int x, int y) {
            super(x, y, 32, TAB_HEIGHT, net.minecraft.class_2561.method_43473(), button -> {
                FilterOption selected = ((PackFilterButton) button).option;
                // Hidden buttons with no option ignore clicks.
                if (selected != null) select(selected);
            }, net.minecraft.class_4185.field_40754);
        }

        private void setOption(@Nullable FilterOption option) {
            this.option = option;
            this.field_22764 = this.field_22763 = option != null;
            method_25355(option == null ? net.minecraft.class_2561.method_43473() : option.name());
            method_47400(option == null ? null : net.minecraft.class_7919.method_47407(option.name()));
        }

        @Override
        public void method_48579(net.minecraft.class_332 graphics, int mouseX, int mouseY, float partialTick) {
            if (option == null) return;
            boolean selected = java.util.Objects.equals(option.namespace(), selections.get(currentTab));
            com.mojang.blaze3d.systems.RenderSystem.enableBlend();
            // The selected tab is drawn 3 wider, from different texture coordinates.
            graphics.method_48586(TAB_TEXTURE, method_46426(), method_46427(), selected ? 31 : 28, TAB_HEIGHT,
                    3, selected ? 35 : 30, 26, selected ? 188 : 153, 2);
            if (option.logo() != null) graphics.method_25290(option.logo(), method_46426() + 8, method_46427() + 5,
                    0.0F, 0.0F, 16, 16, 16, 16);
            else graphics.method_51427(option.icon(), method_46426() + 8, method_46427() + 5);
            if (method_25370() && net.minecraft.class_310.method_1551().method_48186().method_48183()) {
                graphics.method_49601(method_46426() + 5, method_46427() + 3, 22, 20, 0xFFFFFFFF);
            }
        }
    }
}
