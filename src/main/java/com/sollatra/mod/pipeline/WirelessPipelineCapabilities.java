/*
 * Registers a fluid-handler capability provider on every block in the block registry when the
 * event fires. Each provider delegates to WirelessPipelineFluidProxy.getCapability, which returns
 * a proxy for linked endpoint faces and null otherwise.
 */
package com.sollatra.mod.pipeline;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

public final class WirelessPipelineCapabilities {
	private WirelessPipelineCapabilities() {
	}

	public static void register(RegisterCapabilitiesEvent event) {
		Block[] allBlocks = BuiltInRegistries.BLOCK.stream().toArray(Block[]::new);
		event.registerBlock(
			Capabilities.FluidHandler.BLOCK,
			(level, pos, state, blockEntity, side) -> WirelessPipelineFluidProxy.getCapability(level, pos, side),
			allBlocks
		);
	}
}
