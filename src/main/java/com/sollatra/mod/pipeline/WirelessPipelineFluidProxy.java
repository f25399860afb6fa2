/*
 * Exposes linked pipeline endpoints as fluid handlers on the server. getCapability answers a face
 * lookup with a ProxyHandler when that face belongs to a connection. Each ProxyHandler operation
 * resolves the other end of the connection again and forwards to the handler found there.
 * getExternalHandler finds that handler by asking the target's own face first and then the
 * neighbouring block's opposite face. While it does so, a per-thread set of bypassed endpoints
 * makes nested lookups of those faces return null instead of another proxy.
 */
package com.sollatra.mod.pipeline;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.jetbrains.annotations.Nullable;

public final class WirelessPipelineFluidProxy {
	// Endpoints, and the faces across from them, currently being looked up directly, so the proxy
	// does not wrap itself recursively
	private static final ThreadLocal<Set<WirelessPipelineNetworkSavedData.Endpoint>> BYPASSED = ThreadLocal.withInitial(HashSet::new);

	private WirelessPipelineFluidProxy() {
	}

	@Nullable
	public static IFluidHandler getCapability(Level level, BlockPos pos, @Nullable Direction side) {
		// findConnection needs a ServerLevel, so client levels get no handler, and a null side
		// cannot form an endpoint.
		if (!(level instanceof ServerLevel serverLevel) || side == null) {
			return null;
		}

		WirelessPipelineNetworkSavedData.Endpoint endpoint = new WirelessPipelineNetworkSavedData.Endpoint(pos.immutable(), side);
		// A face marked by getExternalHandler on this thread gets null here, so a direct lookup
		// there reaches a real handler or nothing, never another proxy.
		if (BYPASSED.get().contains(endpoint)) {
			return null;
		}

		WirelessPipelineNetworkSavedData.Connection connection = WirelessPipelineNetworkEvents.findConnection(serverLevel, endpoint);
		if (connection == null) {
			return null;
		}

		// The target is whichever end of the connection is not this endpoint.
		WirelessPipelineNetworkSavedData.Endpoint target = connection.a().equals(endpoint) ? connection.b() : connection.a();
		return new ProxyHandler(serverLevel, endpoint, target);
	}

	@Nullable
	static IFluidHandler getExternalHandler(ServerLevel level, WirelessPipelineNetworkSavedData.Endpoint endpoint) {
		Set<WirelessPipelineNetworkSavedData.Endpoint> bypassed = BYPASSED.get();
		// Example: an endpoint at (5, 64, 5) facing north gives an adjacentPos of (5, 64, 4),
		// looked up on its south face.
		BlockPos adjacentPos = endpoint.pos().relative(endpoint.face());
		// The face across is marked too: were it a linked endpoint, its proxy could lead back here.
		WirelessPipelineNetworkSavedData.Endpoint adjacent = new WirelessPipelineNetworkSavedData.Endpoint(adjacentPos, endpoint.face().getOpposite());
		// Removes a marker only if this call added it, so a nested lookup of the same endpoint
		// cannot clear an outer call's marker.
		boolean added = bypassed.add(endpoint);
		boolean addedAdjacent = bypassed.add(adjacent);
		try {
			// The endpoint's own block and face are tried first; because of the markers, a proxy
			// registered there returns null, and the lookup falls through to the neighbour.
			IFluidHandler direct = level.getCapability(Capabilities.FluidHandler.BLOCK, endpoint.pos(), endpoint.face());
			if (direct != null) {
				return direct;
			}

			// A face across an unloaded chunk finds nothing rather than loading it.
			if (!level.hasChunkAt(adjacentPos)) {
				return null;
			}
			return level.getCapability(Capabilities.FluidHandler.BLOCK, adjacentPos, endpoint.face().getOpposite());
		} finally {
			if (added) {
				bypassed.remove(endpoint);
			}
			if (addedAdjacent) {
				bypassed.remove(adjacent);
			}
		}
	}

	/**
	 * Every call goes through target(), so a connection that has been relinked or removed takes
	 * effect without a new capability lookup. With no connection, each method returns zero, empty
	 * or false.
	 */
	private static final class ProxyHandler implements IFluidHandler {
		private final ServerLevel level;
		private final WirelessPipelineNetworkSavedData.Endpoint source;
		private final WirelessPipelineNetworkSavedData.Endpoint target;

		private ProxyHandler(ServerLevel level, WirelessPipelineNetworkSavedData.Endpoint source, WirelessPipelineNetworkSavedData.Endpoint target) {
			this.level = level;
			this.source = source;
			this.target = target;
		}

		@Nullable
		private IFluidHandler target() {
			// The connection is looked up by source again on every call; the result is null once
			// it has been removed.
			WirelessPipelineNetworkSavedData.Connection current = WirelessPipelineNetworkEvents.findConnection(level, source);
			if (current == null) {
				return null;
			}
			WirelessPipelineNetworkSavedData.Endpoint currentTarget = current.a().equals(source) ? current.b() : current.a();
			return getExternalHandler(level, currentTarget);
		}

		@Override
		public int getTanks() {
			IFluidHandler target = target();
			return target != null ? target.getTanks() : 0;
		}

		@Override
		public FluidStack getFluidInTank(int tank) {
			IFluidHandler target = target();
			return target != null ? target.getFluidInTank(tank) : FluidStack.EMPTY;
		}

		@Override
		public int getTankCapacity(int tank) {
			IFluidHandler target = target();
			return target != null ? target.getTankCapacity(tank) : 0;
		}

		@Override
		public boolean isFluidValid(int tank, FluidStack stack) {
			IFluidHandler target = target();
			return target != null && target.isFluidValid(tank, stack);
		}

		@Override
		public int fill(FluidStack resource, IFluidHandler.FluidAction action) {
			IFluidHandler target = target();
			// fill and both drain methods pass the action through unchanged, so a simulated call
			// stays simulated on the target.
			return target != null ? target.fill(resource, action) : 0;
		}

		@Override
		public FluidStack drain(FluidStack resource, IFluidHandler.FluidAction action) {
			IFluidHandler target = target();
			return target != null ? target.drain(resource, action) : FluidStack.EMPTY;
		}

		@Override
		public FluidStack drain(int maxDrain, IFluidHandler.FluidAction action) {
			IFluidHandler target = target();
			return target != null ? target.drain(maxDrain, action) : FluidStack.EMPTY;
		}
	}
}
