/*
 * Adds a left-hand sidebar of content-pack filter tabs to the creative inventory, but only on tacz
 * tabs whose type is CATEGORY. init creates the tab buttons and two arrow buttons, then calls
 * updateTab. updateTab groups the tab's display items by the namespace of each item's content id
 * into FilterOption entries. An "all" option always comes first, and the tacz namespace, when
 * present, comes second. The chosen namespace is stored per creative tab, and applyFilter refills
 * the picker menu with that option's items. init must run before updateTab, because hideWidgets
 * and updateButtons use the arrow buttons that init creates.
 */
package com.tacz.guns.client.gui.components;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

/**
 * 为创意模式物品栏中的 TACZ 页签添加左侧内容包筛选栏。
 */
public class CreativePackFilters {
    /**
     * Sprite sheet used for the tab backgrounds; the blit in extractWidgetRenderState picks
     * different regions of it for selected and unselected tabs.
     */
    private static final Identifier TAB_TEXTURE = Identifier.withDefaultNamespace("textures/gui/recipe_book.png");

    private static final Identifier ALL_PACKS_ICON = Identifier.fromNamespaceAndPath("tacz", "textures/gui/creative_pack_all.png");

    /**
     * Number of scrolling pack slots; init creates one more button, which always shows the "all"
     * option.
     */
    private static final int VISIBLE_PACKS = 3;
    private static final int TAB_HEIGHT = 26;
    private static final int TAB_SPACING = 29;

    private final CreativeModeInventoryScreen screen;
    private final Runnable resetScroll;
    /**
     * Keyed by tab identity; a missing entry means "all" is selected for that tab.
     */
    private final Map<CreativeModeTab, String> selections = new IdentityHashMap<>();
    private final List<PackFilterButton> buttons = new ArrayList<>();
    private final List<FilterOption> options = new ArrayList<>();
    private Button previousButton;
    private Button nextButton;
    private CreativeModeTab currentTab;
    private java.util.Collection<ItemStack> sourceItems;
    /**
     * Holds the pack-info reload version last used to build options; -1 means no build has been
     * recorded yet.
     */
    private long packInfoVersion = -1L;
    /**
     * Offset into options for the scrolling slots: button i (i ≥ 1) shows options[packScroll + i].
     */
    private int packScroll;
    private int left;
    private int top;

    public CreativePackFilters(CreativeModeInventoryScreen screen, Runnable resetScroll) {
        this.screen = screen;
        this.resetScroll = resetScroll;
    }

    public void init(java.util.function.Consumer<AbstractWidget> add, CreativeModeTab tab, int left, int top) {
        this.left = left;
        this.top = top;
        buttons.clear();
        // Uses <= to create VISIBLE_PACKS + 1 buttons, at y = top+11, +40, +69 and +98.
        for (int i = 0; i <= VISIBLE_PACKS; i++) {
            PackFilterButton button = new PackFilterButton(left - 28,
                    top + 11 + i * TAB_SPACING);
            buttons.add(button);
            add.accept(button);
        }
        previousButton = Button.builder(Component.literal("▲"), button -> scrollPacks(-1))
                .bounds(left - 24,
                        top - 3, 20, 12)
                .tooltip(Tooltip.create(Component.translatable("gui.tacz.creative_pack_filter.previous")))
                .build();
        nextButton = Button.builder(Component.literal("▼"), button -> scrollPacks(1))
                .bounds(left - 24,
                        top + 127, 20, 12)
                .tooltip(Tooltip.create(Component.translatable("gui.tacz.creative_pack_filter.next")))
                .build();
        add.accept(previousButton);
        add.accept(nextButton);
        // Forced so the options are rebuilt even when the tab and its items did not change.
        updateTab(tab, true);
    }

    public void updateTab(CreativeModeTab tab, boolean force) {
        if (!com.tacz.guns.config.client.RenderConfig.RENDER_CREATIVE_PACK_SIDEBAR.get()) {
            // With the sidebar turned off, the full item list is restored only if this tab was the
            // one being filtered.
            if (currentTab == tab) showItems(tab.getDisplayItems());
            selections.clear();
            hideWidgets();
            return;
        }
        Identifier tabId = BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab);
        // Only tacz tabs whose getType is CATEGORY get the sidebar.
        if (tabId == null || !"tacz".equals(tabId.getNamespace())
                || tab.getType() != CreativeModeTab.Type.CATEGORY) {
            hideWidgets();
            return;
        }
        java.util.Collection<ItemStack> items = tab.getDisplayItems();
        long packInfoVersion = com.tacz.guns.client.resource.ClientAssetsManager.INSTANCE.getPackInfoReloadVersion();
        // Skips the rebuild when the same tab still has the same item collection instance and pack
        // info has not been reloaded.
        if (!force && currentTab == tab && sourceItems == items && this.packInfoVersion == packInfoVersion) return;
        // Switching to another tab restarts the pack list at its top.
        if (currentTab != tab) packScroll = 0;
        currentTab = tab;
        sourceItems = items;
        this.packInfoVersion = packInfoVersion;
        options.clear();
        // The "all" option gets its own copies of every display item, including empty stacks,
        // which groupItems skips.
        java.util.List<ItemStack> allItems = items.stream()
                .map(ItemStack::copy).toList();
        options.add(new FilterOption(null, Component.translatable("gui.tacz.creative_pack_filter.all"),
                ItemStack.EMPTY, ALL_PACKS_ICON, allItems));
        Map<String, java.util.List<ItemStack>> groups = groupItems(items);
        groups.forEach((namespace, groupItems) -> {
            com.tacz.guns.client.resource.pojo.PackInfo info = com.tacz.guns.client.resource.ClientAssetsManager.INSTANCE.getPackInfo(namespace);
            Component name = info == null || info.getName() == null || info.getName().isBlank()
                    || "custom.tacz.error.no_name".equals(info.getName())
                    ? Component.literal(namespace)
                    : Component.translatable(info.getName());
            Identifier logo = info == null ? null : info.getLogo(namespace);
            // Drops a logo whose texture resource does not exist, so rendering falls back to the
            // option's item icon.
            if (logo != null && Minecraft.getInstance().getResourceManager().getResource(logo).isEmpty()) logo = null;
            FilterOption option = new FilterOption(namespace, name,
                    groupItems.get(0).copy(), logo, groupItems);
            // Puts tacz right after "all"; other namespaces keep the order in which groupItems
            // first met them.
            if ("tacz".equals(namespace)) options.add(1, option);
            else options.add(option);
        });
        String selected = selections.get(tab);
        // Forgets a selection whose pack no longer has items in this tab, so applyFilter falls
        // back to "all".
        if (selected != null && !groups.containsKey(selected)) selections.remove(tab);
        // The option count may have shrunk since the last build, so the old offset is clamped
        // again.
        packScroll = Mth.clamp(packScroll, 0, maxScroll());
        updateButtons();
        applyFilter();
    }

    private void hideWidgets() {
        currentTab = null;
        sourceItems = null;
        buttons.forEach(button -> button.setOption(null));
        previousButton.visible = previousButton.active = nextButton.visible = nextButton.active = false;
    }

    /**
     * Skips empty stacks and adds each namespace key together with its first item, so every list
     * is non-empty and updateTab can use groupItems.get(0) as the icon.
     */
    static Map<String, java.util.List<ItemStack>> groupItems(java.util.Collection<ItemStack> items) {
        Map<String, java.util.List<ItemStack>> groups = new java.util.LinkedHashMap<>();
        for (ItemStack stack : items) {
            if (stack.isEmpty()) continue;
            ItemStack copy = stack.copy();
            groups.computeIfAbsent(getContentId(copy).getNamespace(), key -> new ArrayList<>()).add(copy);
        }
        return groups;
    }

    /**
     * Checks gun, ammo, attachment, block and ammo box in that order; an ammo box holding
     * EMPTY_AMMO_ID falls through to the item's registry key.
     */
    static Identifier getContentId(ItemStack stack) {
        if (stack.getItem() instanceof com.tacz.guns.api.item.IGun gun) return gun.getGunId(stack);
        if (stack.getItem() instanceof com.tacz.guns.api.item.IAmmo ammo) return ammo.getAmmoId(stack);
        if (stack.getItem() instanceof com.tacz.guns.api.item.IAttachment attachment) return attachment.getAttachmentId(stack);
        if (stack.getItem() instanceof com.tacz.guns.api.item.IBlock block) return block.getBlockId(stack);
        if (stack.getItem() instanceof com.tacz.guns.api.item.IAmmoBox box) {
            Identifier ammoId = box.getAmmoId(stack);
            if (!com.tacz.guns.api.DefaultAssets.EMPTY_AMMO_ID.equals(ammoId)) return ammoId;
        }
        return BuiltInRegistries.ITEM.getKey(stack.getItem());
    }

    private void select(FilterOption option) {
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

    /**
     * Replaces the picker menu's contents with copies, so changes made in the menu never reach the
     * stored option lists, then runs the caller's scroll reset and scrolls the grid back to the
     * top.
     */
    private void showItems(java.util.Collection<ItemStack> items) {
        ((CreativeModeInventoryScreen.ItemPickerMenu) screen.getMenu()).items.clear();
        items.forEach(stack -> ((CreativeModeInventoryScreen.ItemPickerMenu) screen.getMenu()).items.add(stack.copy()));
        resetScroll.run();
        ((CreativeModeInventoryScreen.ItemPickerMenu) screen.getMenu()).scrollTo(0.0F);
    }

    private int maxScroll() {
        // Slot 0 is fixed, so only options.size() - 1 entries scroll; for example, 6 options give
        // 6 - 1 - 3 = 2.
        return Math.max(0, options.size() - 1 - VISIBLE_PACKS);
    }

    private void scrollPacks(int delta) {
        packScroll = Mth.clamp(packScroll + delta, 0, maxScroll());
        updateButtons();
    }

    private void updateButtons() {
        buttons.get(0).setOption(options.get(0));
        for (int i = 1; i < buttons.size(); i++) {
            int optionIndex = packScroll + i;
            buttons.get(i).setOption(optionIndex < options.size() ? options.get(optionIndex) : null);
        }
        // The arrows appear only when there are more packs than scrolling slots, and each one is
        // active only when it can still move.
        previousButton.visible = nextButton.visible = maxScroll() > 0;
        previousButton.active = packScroll > 0;
        nextButton.active = packScroll < maxScroll();
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double delta) {
        if (!com.tacz.guns.config.client.RenderConfig.RENDER_CREATIVE_PACK_SIDEBAR.get()
                || currentTab == null || delta == 0) return false;
        int x = left - 28;
        int y = top + 11;
        // The hit area is the 32-pixel-wide column of tabs, from top+11 down to top+11+87+26 =
        // top+124.
        if (mouseX < x || mouseX >= x + 32 || mouseY < y || mouseY >= y + TAB_SPACING * VISIBLE_PACKS + TAB_HEIGHT) return false;
        // A positive delta (wheel up) moves toward earlier packs.
        scrollPacks(delta > 0 ? -1 : 1);
        return true;
    }

    /**
     * A null namespace marks the "all" option; logo is null when the pack has none or its texture
     * is missing.
     */
    private record FilterOption(@Nullable String namespace, Component name, ItemStack icon,
                                @Nullable Identifier logo, java.util.List<ItemStack> items) {
    }

    private class PackFilterButton extends Button {
        @Nullable
        private FilterOption option;

        private PackFilterButton(int x, int y) {
            // Pressing a button selects the option it currently shows; an empty slot does nothing.
            super(x, y, 32, TAB_HEIGHT, Component.empty(), button -> {
                FilterOption selected = ((PackFilterButton) button).option;
                if (selected != null) select(selected);
            }, Button.DEFAULT_NARRATION);
        }

        private void setOption(@Nullable FilterOption option) {
            this.option = option;
            // A button with no option is hidden and cannot be clicked; its text and tooltip are
            // cleared as well.
            this.visible = this.active = option != null;
            setMessage(option == null ? Component.empty() : option.name());
            setTooltip(option == null ? null : Tooltip.create(option.name()));
        }

        @Override
        public void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            if (option == null) return;
            // Compares against the current tab's stored selection, so the "all" tab (null
            // namespace) is highlighted when no selection is stored.
            boolean selected = java.util.Objects.equals(option.namespace(), selections.get(currentTab));
            // Selected tabs take a wider region (31 px from u=188) and unselected tabs a narrower
            // one (28 px from u=153), both TAB_HEIGHT tall.
            graphics.blit(RenderPipelines.GUI_TEXTURED, TAB_TEXTURE, getX(), getY(), selected ? 188 : 153, 2,
                    selected ? 31 : 28, TAB_HEIGHT, selected ? 35 : 30, 26, 256, 256);
            // Draws the whole logo scaled to 16×16; when there is no logo, the option's item icon
            // is drawn instead.
            if (option.logo() != null) graphics.blit(RenderPipelines.GUI_TEXTURED, option.logo(), getX() + 8, getY() + 5,
                    0.0F, 0.0F, 16, 16, 16, 16);
            else graphics.item(option.icon(), getX() + 8, getY() + 5);
            // The white focus outline is drawn only when the last input came from the keyboard.
            if (isFocused() && Minecraft.getInstance().getLastInputType().isKeyboard()) {
                graphics.outline(getX() + 5, getY() + 3, 22, 20, 0xFFFFFFFF);
            }
        }
    }
}
