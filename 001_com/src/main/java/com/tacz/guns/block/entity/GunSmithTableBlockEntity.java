/*
 * Stores which workbench definition a gun smith table uses, as an Identifier. It persists that id
 * under one tag and hands it over as the extra data sent when the table's menu opens. The table
 * spans two blocks, each with this entity. setId also writes the id into the partner half, found
 * from the block state's part and facing, so both halves open the same workbench.
 */
package com.tacz.guns.block.entity;

import com.tacz.guns.api.DefaultAssets;
import com.tacz.guns.block.GunSmithTableBlockB;
import com.tacz.guns.init.ModBlocks;
import com.tacz.guns.inventory.GunSmithTableMenu;

import java.util.Set;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The block entity of each half of a gun smith table: it keeps which pack workbench (block index id)
 * the table is, and opens the table's menu with that id.
 */
public class GunSmithTableBlockEntity extends BlockEntity implements ExtendedMenuProvider<Identifier> {
    /**
     * This entity type is valid only on the GUN_SMITH_TABLE block.
     */
    public static final BlockEntityType<GunSmithTableBlockEntity> TYPE = new BlockEntityType<>(
            GunSmithTableBlockEntity::new, Set.of(ModBlocks.GUN_SMITH_TABLE));
    private static final String ID_TAG = "BlockId";

    /**
     * The default id holds until setId or a load replaces it.
     */
    private Identifier id = DefaultAssets.DEFAULT_BLOCK_ID;

    public GunSmithTableBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
    }

    public Identifier getId() {
        return id;
    }

    /** Sets the workbench id, on the table's other half too. */
    public void setId(Identifier id) {
        this.id = id;
        setChanged();
        BlockState state = getBlockState();
        // level is null before the entity is in a world. Only GunSmithTableBlockB states carry the
        // PART and FACING used to find the partner.
        if (level != null && state.getBlock() instanceof GunSmithTableBlockB) {
            // The part and facing give the direction from this half to the other.
            BlockPos other = worldPosition.relative(GunSmithTableBlockB.getNeighbourDirection(state.getValue(GunSmithTableBlockB.PART),
                    state.getValue(GunSmithTableBlockB.FACING)));
            // The partner's field is written directly rather than through setId, so it never calls
            // back into this half. The equality check avoids dirtying a partner that already
            // matches.
            if (level.getBlockEntity(other) instanceof GunSmithTableBlockEntity partner && !id.equals(partner.id)) {
                partner.id = id;
                partner.setChanged();
            }
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A tag that fails to parse yields null, which falls back to the default id.
        Identifier read = Identifier.tryParse(input.getStringOr(ID_TAG, ""));
        this.id = read == null ? DefaultAssets.DEFAULT_BLOCK_ID : read;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Written as the identifier's string form, which tryParse reads back on load.
        output.putString(ID_TAG, id.toString());
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.tacz.gun_smith_table");
    }

    @Override
    public Identifier getScreenOpeningData(ServerPlayer player) {
        // The client receives this id when the menu opens, so its screen knows which workbench to
        // show.
        return id;
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new GunSmithTableMenu(containerId, inventory, this);
    }
}
