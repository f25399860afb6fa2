// Stand-in of Create for this project: Create's blocks that the world holds at the links' ends.
package com.simibubi.create;

import com.simibubi.create.content.fluids.tank.FluidTankBlock;
import com.simibubi.create.content.kinetics.simpleRelays.ShaftBlock;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class AllBlocks {
    public static final ShaftBlock SHAFT = register("shaft", new ShaftBlock(BlockBehaviour.Properties.of()));
    public static final FluidTankBlock FLUID_TANK = register("fluid_tank", new FluidTankBlock(BlockBehaviour.Properties.of()));

    /** Loading the class registers the blocks above. */
    public static void register() {
    }

    private static <T extends Block> T register(String name, T block) {
        ((MappedRegistry<Block>) BuiltInRegistries.BLOCK).register(
            ResourceKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("create", name)), block);
        return block;
    }
}
