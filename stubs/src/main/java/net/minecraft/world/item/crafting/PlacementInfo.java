// Stand-in for Minecraft's PlacementInfo: the ingredients the recipe book places into the grid.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.Optional;

public final class PlacementInfo {
    /** What special recipes (dyeing and the like) give: the recipe book cannot place them. */
    public static final PlacementInfo NOT_PLACEABLE = new PlacementInfo(List.of());

    private PlacementInfo(List<Optional<Ingredient>> ingredients) {
    }

    public static PlacementInfo createFromOptionals(List<Optional<Ingredient>> ingredients) {
        return new PlacementInfo(List.copyOf(ingredients));
    }
}
