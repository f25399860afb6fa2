// Stand-in of Create for this project: the block entity types of Create's blocks in AllBlocks.
package com.simibubi.create;

import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;
import com.simibubi.create.content.kinetics.simpleRelays.SimpleKineticBlockEntity;

import java.util.Set;

import net.minecraft.world.level.block.entity.BlockEntityType;

public class AllBlockEntityTypes {
    /**
     * Only the shaft is valid here; Create's type also covers both cogwheel sizes.
     */
    public static final BlockEntityType<SimpleKineticBlockEntity> BRACKETED_KINETIC = new BlockEntityType<>(
        (pos, state) -> new SimpleKineticBlockEntity(AllBlockEntityTypes.BRACKETED_KINETIC, pos, state), Set.of(AllBlocks.SHAFT));
    public static final BlockEntityType<FluidTankBlockEntity> FLUID_TANK = new BlockEntityType<>(
        (pos, state) -> new FluidTankBlockEntity(AllBlockEntityTypes.FLUID_TANK, pos, state), Set.of(AllBlocks.FLUID_TANK));
}
