/*
 * Registers the mod's content with the EMI recipe viewer. It sets id-based stack comparisons, adds
 * one category and workstation per gun smith table block index, and fills those categories with
 * table recipes. It also adds ammo storage upgrade crafting recipes and four query categories that
 * show which guns accept which attachments and ammo. register runs these steps in a fixed order:
 * the workbench category map must exist before its recipes are added, and the attachment query
 * data is loaded once and split between two query categories.
 */
package com.tacz.guns.compat.emi;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IAmmo;
import com.tacz.guns.api.item.IAttachment;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.builder.AmmoItemBuilder;
import com.tacz.guns.api.item.builder.AttachmentItemBuilder;
import com.tacz.guns.api.item.builder.BlockItemBuilder;
import com.tacz.guns.api.item.builder.GunItemBuilder;
import com.tacz.guns.compat.jei.entry.AmmoQueryEntry;
import com.tacz.guns.compat.jei.entry.AttachmentQueryData;
import com.tacz.guns.compat.jei.entry.AttachmentQueryEntry;
import com.tacz.guns.compat.jei.entry.GunAmmoQueryEntry;
import com.tacz.guns.compat.jei.entry.GunAttachmentQueryEntry;
import com.tacz.guns.crafting.AmmoStorageUpgradeRecipe;
import com.tacz.guns.crafting.GunSmithTableRecipe;
import com.tacz.guns.init.ModCreativeTabs;
import com.tacz.guns.init.ModRecipe;
import com.tacz.guns.inventory.GunSmithTableMenu;
import com.tacz.guns.resource.index.CommonBlockIndex;

import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiCraftingRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.Comparison;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;

@EmiEntrypoint
public class GunModEmiPlugin implements EmiPlugin {
    /**
     * Ids of the four query categories, all in the tacz namespace through id.
     */
    private static final ResourceLocation ATTACHMENT_QUERY = id("attachment_query");
    private static final ResourceLocation GUN_ATTACHMENT_QUERY = id("gun_attachment_query");
    private static final ResourceLocation GUN_AMMO_QUERY = id("gun_ammo_query");
    private static final ResourceLocation AMMO_QUERY = id("ammo_query");

    @Override
    public void register(EmiRegistry registry) {
        registerStackComparisons(registry);
        // The returned map is keyed by block index id and is the only source of categories for
        // registerWorkbenchRecipes.
        Map<ResourceLocation, EmiRecipeCategory> workbenchCategories = registerWorkbenches(registry);
        registerWorkbenchRecipes(registry, workbenchCategories);
        registerAmmoStorageRecipes(registry);
        // Loaded once; its two lists feed the attachment-side and gun-side query categories.
        AttachmentQueryData attachmentQueries = AttachmentQueryData.load();
        registerAttachmentQueries(registry, attachmentQueries.attachmentQueries());
        registerGunAttachmentQueries(registry, attachmentQueries.gunAttachmentQueries());
        registerAmmoQueries(registry);
        registry.addRecipeHandler(GunSmithTableMenu.TYPE, new GunSmithTableEmiRecipeHandler());
    }

    private void registerStackComparisons(EmiRegistry registry) {
        // For every gun, attachment and ammo index entry, a sample item carrying that id is built,
        // and EMI is told to compare stacks of that item by the id read back from the stack.
        // Stacks of one item with different ids then count as different. Each extractor returns
        // null when the stack's item does not implement the expected interface.
        TimelessAPI.getAllCommonGunIndex().forEach(entry -> registerIdentifierComparison(registry,
                GunItemBuilder.create().setId(entry.getKey()).build(), stack -> {
                    Item item = stack.getItem();
                    return item instanceof IGun gun ? gun.getGunId(stack) : null;
                }));
        TimelessAPI.getAllCommonAttachmentIndex().forEach(entry -> registerIdentifierComparison(registry,
                AttachmentItemBuilder.create().setId(entry.getKey()).build(), stack -> {
                    Item item = stack.getItem();
                    return item instanceof IAttachment attachment ? attachment.getAttachmentId(stack) : null;
                }));
        TimelessAPI.getAllCommonAmmoIndex().forEach(entry -> registerIdentifierComparison(registry,
                AmmoItemBuilder.create().setId(entry.getKey()).build(), stack -> {
                    Item item = stack.getItem();
                    return item instanceof IAmmo ammo ? ammo.getAmmoId(stack) : null;
                }));
    }

    private void registerIdentifierComparison(EmiRegistry registry, ItemStack stack, Function<ItemStack, ResourceLocation> identifier) {
        // An empty sample stack gets no comparison; compareData treats two stacks as equal when
        // the function yields equal values for them.
        if (!stack.isEmpty()) {
            registry.setDefaultComparison(EmiStack.of(stack), Comparison.compareData(emiStack -> identifier.apply(emiStack.getItemStack())));
        }
    }

    /**
     * For each block index, an icon stack is built from the block item with the index id set. It
     * is used both as the category icon and as the workstation. HashMap iteration order is
     * unspecified, so nothing may rely on the order of the returned categories.
     */
    private Map<ResourceLocation, EmiRecipeCategory> registerWorkbenches(EmiRegistry registry) {
        Map<ResourceLocation, EmiRecipeCategory> categories = new HashMap<>();
        for (Map.Entry<ResourceLocation, CommonBlockIndex> entry : TimelessAPI.getAllCommonBlockIndex()) {
            BlockItem block = entry.getValue().getBlock();
            ItemStack icon = BlockItemBuilder.create(block).setId(entry.getKey()).build();
            // The full index id goes into the path with ':' swapped, e.g. key tacz:gun_smith_table
            // gives category tacz:gun_smith_table/tacz_gun_smith_table.
            ResourceLocation categoryId = id("gun_smith_table/" + entry.getKey().toString().replace(':', '_'));
            EmiRecipeCategory category = new TaczEmiCategory(categoryId, EmiStack.of(icon), block.getName(icon));
            registry.addCategory(category);
            registry.addWorkstation(category, EmiStack.of(icon));
            categories.put(entry.getKey(), category);
        }
        return categories;
    }

    /**
     * All gun smith table recipes are fetched once and filtered again for every workbench. A
     * recipe can therefore appear under several workbenches.
     */
    private void registerWorkbenchRecipes(EmiRegistry registry, Map<ResourceLocation, EmiRecipeCategory> categories) {
        List<RecipeHolder<GunSmithTableRecipe>> recipes = registry.getRecipeManager().getAllRecipesFor(ModRecipe.GUN_SMITH_TABLE_CRAFTING.get());
        for (Map.Entry<ResourceLocation, EmiRecipeCategory> entry : categories.entrySet()) {
            // If the block index is no longer found, that category stays empty.
            TimelessAPI.getCommonBlockIndex(entry.getKey()).ifPresent(blockIndex -> {
                // A recipe is kept only if the block's filter passes its id and its result group
                // equals the id of one of the block's tabs.
                List<RecipeHolder<GunSmithTableRecipe>> matching = blockIndex.getFilter().filter(recipes, RecipeHolder::id).stream()
                        .filter(recipe -> blockIndex.getData().getTabs().stream()
                                .anyMatch(tab -> Objects.equals(tab.id(), recipe.value().getResult().getGroup())))
                        .toList();
                for (RecipeHolder<GunSmithTableRecipe> holder : matching) {
                    // Each input becomes an EMI ingredient with its stack count.
                    List<EmiIngredient> inputs = holder.value().getInputs().stream()
                            .map(input -> EmiIngredient.of(input.getIngredient(), input.getCount()))
                            .toList();
                    // The id joins the block id and recipe id, so one recipe under two workbenches
                    // still gets distinct ids. For example, tacz:gun_smith_table with recipe
                    // tacz:ak47 becomes tacz:/emi/gun_smith_table/tacz_gun_smith_table/tacz_ak47.
                    // The trailing argument keeps the real recipe id.
                    registry.addRecipe(new TaczEmiRecipe(entry.getValue(),
                            syntheticId("gun_smith_table", entry.getKey() + "/" + holder.id()),
                            TaczEmiRecipe.Layout.GUN_SMITH_TABLE, inputs, List.of(EmiStack.of(holder.value().getOutput())), null, null, null, holder.id()));
                }
            });
        }
    }

    private void registerAmmoStorageRecipes(EmiRegistry registry) {
        // Only crafting recipes that are AmmoStorageUpgradeRecipe instances are shown. They appear
        // as EMI crafting recipes with the shapeless flag false.
        for (RecipeHolder<CraftingRecipe> holder : registry.getRecipeManager().getAllRecipesFor(RecipeType.CRAFTING)) {
            if (holder.value() instanceof AmmoStorageUpgradeRecipe recipe) {
                List<EmiIngredient> inputs = recipe.getIngredients().stream().map(EmiIngredient::of).toList();
                registry.addRecipe(new EmiCraftingRecipe(inputs, EmiStack.of(recipe.getResultItem(RegistryAccess.EMPTY)),
                        syntheticId("ammo_storage_upgrade", holder.id()), false));
            }
        }
    }

    /**
     * One recipe per entry: the allowed gun stacks are the inputs and the attachment is the
     * output. Ids come from the list index, so they follow the order AttachmentQueryData returns.
     */
    private void registerAttachmentQueries(EmiRegistry registry, List<AttachmentQueryEntry> entries) {
        EmiRecipeCategory category = queryCategory(registry, ATTACHMENT_QUERY, Component.translatable("jei.tacz.attachment_query.title"),
                ModCreativeTabs.ATTACHMENT_SCOPE_TAB.get().getIconItem());
        for (int i = 0; i < entries.size(); i++) {
            AttachmentQueryEntry entry = entries.get(i);
            // All extra allowed guns share one ingredient slot; with none, the slot is null.
            EmiIngredient extraInput = entry.getExtraAllowGunStacks().isEmpty() ? null
                    : EmiIngredient.of(entry.getExtraAllowGunStacks().stream().map(EmiStack::of).toList());
            registry.addRecipe(new TaczEmiRecipe(category, syntheticId("attachment_query", Integer.toString(i)),
                    TaczEmiRecipe.Layout.ATTACHMENT_QUERY,
                    entry.getAllowGunStacks().stream().map(EmiStack::of).map(EmiIngredient.class::cast).toList(),
                    List.of(EmiStack.of(entry.getAttachmentStack())), null, null, extraInput, null));
        }
    }

    private void registerGunAttachmentQueries(EmiRegistry registry, List<GunAttachmentQueryEntry> entries) {
        EmiRecipeCategory category = queryCategory(registry, GUN_ATTACHMENT_QUERY,
                Component.translatable("jei.tacz.gun_attachment_query.title"), ModCreativeTabs.GUN_RIFLE_TAB.get().getIconItem());
        // One recipe per entry, with the entry's attachment stacks as inputs and its gun as the
        // output.
        for (int i = 0; i < entries.size(); i++) {
            GunAttachmentQueryEntry entry = entries.get(i);
            // Builds the key from the lower-cased enum name, e.g. SCOPE gives
            // tacz.type.scope.name. Locale.ROOT keeps the lowercasing independent of the default
            // locale.
            Component typeName = Component.translatable("tacz.type." + entry.getAttachmentType().name().toLowerCase(Locale.ROOT) + ".name");
            Component header = Component.translatable("jei.tacz.gun_attachment_query.group", typeName, entry.getTotalAttachmentCount());
            // Null for single-page entries, so no footer is drawn.
            Component footer = pageText("jei.tacz.gun_attachment_query.page", entry.getPageNumber(), entry.getPageCount());
            registry.addRecipe(new TaczEmiRecipe(category, syntheticId("gun_attachment_query", Integer.toString(i)),
                    TaczEmiRecipe.Layout.GUN_ATTACHMENT_QUERY,
                    entry.getAttachmentStacks().stream().map(EmiStack::of).map(EmiIngredient.class::cast).toList(),
                    List.of(EmiStack.of(entry.getGunStack())), header, footer, null, null));
        }
    }

    /**
     * Both categories are created before any entries. The per-ammo entries are derived from the
     * per-gun list, so that list must be built first.
     */
    private void registerAmmoQueries(EmiRegistry registry) {
        EmiRecipeCategory gunAmmoCategory = queryCategory(registry, GUN_AMMO_QUERY, Component.translatable("jei.tacz.gun_ammo_query.title"),
                ModCreativeTabs.GUN_RIFLE_TAB.get().getIconItem());
        EmiRecipeCategory ammoCategory = queryCategory(registry, AMMO_QUERY, Component.translatable("jei.tacz.ammo_query.title"),
                ModCreativeTabs.AMMO_TAB.get().getIconItem());

        List<GunAmmoQueryEntry> gunAmmoEntries = GunAmmoQueryEntry.getAllGunAmmoQueryEntries();
        for (int i = 0; i < gunAmmoEntries.size(); i++) {
            GunAmmoQueryEntry entry = gunAmmoEntries.get(i);
            // Each gun-ammo entry pairs one ammo input with one gun output under a fixed header
            // and no footer.
            registry.addRecipe(new TaczEmiRecipe(gunAmmoCategory, syntheticId("gun_ammo_query", Integer.toString(i)),
                    TaczEmiRecipe.Layout.GUN_AMMO_QUERY, List.of(EmiStack.of(entry.getAmmoStack())), List.of(EmiStack.of(entry.getGunStack())),
                    Component.translatable("jei.tacz.gun_ammo_query.ammo"), null, null, null));
        }

        // Unlike the first loop, these recipes carry a gun-count header and a paging footer.
        List<AmmoQueryEntry> ammoEntries = AmmoQueryEntry.getAllAmmoQueryEntries(gunAmmoEntries);
        for (int i = 0; i < ammoEntries.size(); i++) {
            AmmoQueryEntry entry = ammoEntries.get(i);
            Component header = Component.translatable("jei.tacz.ammo_query.guns", entry.getTotalGunCount());
            Component footer = pageText("jei.tacz.ammo_query.page", entry.getPageNumber(), entry.getPageCount());
            registry.addRecipe(new TaczEmiRecipe(ammoCategory, syntheticId("ammo_query", Integer.toString(i)),
                    TaczEmiRecipe.Layout.AMMO_QUERY,
                    entry.getGunStacks().stream().map(EmiStack::of).map(EmiIngredient.class::cast).toList(),
                    List.of(EmiStack.of(entry.getAmmoStack())), header, footer, null, null));
        }
    }

    /**
     * Query categories get no workstation, unlike the workbench categories.
     */
    private EmiRecipeCategory queryCategory(EmiRegistry registry, ResourceLocation id, Component title, ItemStack icon) {
        EmiRecipeCategory category = new TaczEmiCategory(id, EmiStack.of(icon), title);
        registry.addCategory(category);
        return category;
    }

    // Page footer is only shown when the entry spans more than one page
    private static Component pageText(String key, int page, int pageCount) {
        // For example, page 2 of 3 passes both numbers to the key; a page count of 1 or less
        // yields null.
        return pageCount > 1 ? Component.translatable(key, page, pageCount) : null;
    }

    private static ResourceLocation id(String path) {
        // Every id built here, categories and synthetic recipe ids alike, is in the tacz
        // namespace.
        return ResourceLocation.fromNamespaceAndPath("tacz", path);
    }

    // Synthetic recipe ids start with '/' and have ':' replaced so they stay valid paths
    private static ResourceLocation syntheticId(String category, Object key) {
        // For example, category attachment_query with key 3 gives tacz:/emi/attachment_query/3.
        return id("/emi/" + category + "/" + key.toString().replace(':', '_'));
    }
}
