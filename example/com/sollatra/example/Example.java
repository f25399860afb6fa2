// Example start: plays the host's part, loads the mod, links two shafts and two tanks, ticks and prints.
package com.sollatra.example;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.simpleRelays.ShaftBlock;
import com.sollatra.mod.SollaTra;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

public class Example {
    public static void main(String[] args) {
        // Loads the mod first, so the tool items that link looks up by id are registered before
        // they are used.
        ModLoader.load(SollaTra.class);
        ServerLevel level = new ServerLevel();
        ServerPlayer player = new ServerPlayer(level);
        level.addNewPlayer(player);

        // The shafts are three blocks apart on the x axis and both turn on X. A's EAST face
        // therefore looks toward B, and B's WEST face looks toward A; these are the two faces
        // linked below.
        BlockPos shaftA = new BlockPos(0, 64, 0);
        BlockPos shaftB = new BlockPos(3, 64, 0);
        level.setBlockAndUpdate(shaftA, AllBlocks.SHAFT.defaultBlockState().setValue(ShaftBlock.AXIS, Direction.Axis.X));
        level.setBlockAndUpdate(shaftB, AllBlocks.SHAFT.defaultBlockState().setValue(ShaftBlock.AXIS, Direction.Axis.X));
        // A motor turning the first shaft.
        ((KineticBlockEntity) level.getBlockEntity(shaftA)).setSpeed(32);

        // The tanks sit four blocks along z from the shafts, with the same three-block gap between
        // them.
        BlockPos tankA = new BlockPos(0, 64, 4);
        BlockPos tankB = new BlockPos(3, 64, 4);
        level.setBlockAndUpdate(tankA, AllBlocks.FLUID_TANK.defaultBlockState());
        level.setBlockAndUpdate(tankB, AllBlocks.FLUID_TANK.defaultBlockState());
        // Only the first tank gets water, 1000 mB. The second starts empty, so any amount printed
        // for it arrived after the link was made.
        tank(level, tankA).fill(new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE);

        link(player, "sollatra", shaftA, Direction.EAST, shaftB, Direction.WEST);
        link(player, "wirelesspipeline", tankA, Direction.EAST, tankB, Direction.WEST);
        // Each event is posted the way the game posts the end of a level tick. The mod's tick
        // listeners get four rounds to act before the values are read.
        for (int tick = 0; tick < 4; tick++) {
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(() -> true, level));
        }

        System.out.println("second shaft speed: " + ((KineticBlockEntity) level.getBlockEntity(shaftB)).getSpeed());
        System.out.println("first tank: " + tank(level, tankA).getFluidAmount() + " mB");
        // The suffix is added only when the second tank holds water, so an empty tank prints just
        // its amount.
        System.out.println("second tank: " + tank(level, tankB).getFluidAmount() + " mB"
            + (tank(level, tankB).getFluid().getFluid() == Fluids.WATER ? " of water" : ""));
    }

    /** The player uses the tool on one face, then on the other. */
    private static void link(ServerPlayer player, String tool, BlockPos first, Direction firstFace, BlockPos second, Direction secondFace) {
        // The tool is looked up by its id in the mod's namespace and put in the main hand as a
        // fresh stack, replacing whatever was held.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BuiltInRegistries.ITEM.get(SollaTra.asResource(tool))));
        use(player, first, firstFace);
        use(player, second, secondFace);
    }

    private static void use(ServerPlayer player, BlockPos pos, Direction face) {
        // The hit point is the block's centre, for example (3.5, 64.5, 0.5) for the block at (3,
        // 64, 0). The face passed in is what selects the side.
        Vec3 hit = new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
        player.getMainHandItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(hit, face, pos, false)));
    }

    private static FluidTank tank(ServerLevel level, BlockPos pos) {
        // Assumes a Create fluid tank stands at pos; the cast fails otherwise.
        return ((FluidTankBlockEntity) level.getBlockEntity(pos)).getTankInventory();
    }
}
