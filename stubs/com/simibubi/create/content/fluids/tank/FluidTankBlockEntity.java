// Stand-in of Create for this project: a fluid tank's block entity, one tank offered on every face.
package com.simibubi.create.content.fluids.tank;

import com.simibubi.create.AllBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

public class FluidTankBlockEntity extends BlockEntity {
    /**
     * Fixed 8000 mB per block; Create merges tanks into multiblocks sharing one controller's tank,
     * sized by their volume.
     */
    private final FluidTank tankInventory = new FluidTank(8000);

    public FluidTankBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.registerBlock(Capabilities.FluidHandler.BLOCK,
            (level, pos, state, blockEntity, side) -> blockEntity instanceof FluidTankBlockEntity tank ? tank.tankInventory : null,
            AllBlocks.FLUID_TANK);
    }

    public FluidTank getTankInventory() {
        return tankInventory;
    }
}
