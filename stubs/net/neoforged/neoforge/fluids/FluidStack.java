// Stand-in of NeoForge for this project: an amount of a fluid, in mB.
package net.neoforged.neoforge.fluids;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(Fluids.EMPTY, 0);

    private final Fluid fluid;
    private int amount;

    public FluidStack(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    /**
     * Only the fluids are compared in this stub; NeoForge also compares the data components.
     */
    public static boolean isSameFluidSameComponents(FluidStack first, FluidStack second) {
        return first.fluid == second.fluid;
    }

    public Fluid getFluid() {
        return isEmpty() ? Fluids.EMPTY : fluid;
    }

    public int getAmount() {
        return isEmpty() ? 0 : amount;
    }

    public boolean isEmpty() {
        return this == EMPTY || fluid == Fluids.EMPTY || amount <= 0;
    }

    public void grow(int added) {
        amount += added;
    }

    public void shrink(int removed) {
        amount -= removed;
    }

    public FluidStack copyWithAmount(int newAmount) {
        return isEmpty() ? EMPTY : new FluidStack(fluid, newAmount);
    }
}
