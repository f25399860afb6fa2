/*
 * Kinetic block entity that keeps an optional link to another position, saves it under three
 * integer keys, and adds it to the neighbour list used for rotation propagation, along with the
 * block on its attached face. setConnectedTo and clearConnection mark the entity changed and send
 * data to clients. On the server they also detach and reattach kinetics. disconnectPartner clears
 * this end first, then clears the remote end only if that end points back here.
 */
package com.sollatra.mod.cvjoint;

import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.simpleRelays.SimpleKineticBlockEntity;
import com.sollatra.mod.registry.BlockRegistry;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Kinetic block entity for one end of a CV joint. Besides the block it is attached to,
 * it exposes the remote joint as a propagation neighbour.
 */
public class CvJointBlockEntity extends SimpleKineticBlockEntity {
	/**
	 * Remote joint position, or null when unlinked; setConnectedTo stores it immutable and read
	 * builds a fresh BlockPos.
	 */
	private BlockPos connectedTo;

	public CvJointBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
	}

	public BlockPos getConnectedTo() {
		return connectedTo;
	}

	public boolean isConnectedTo(BlockPos pos) {
		return connectedTo != null && connectedTo.equals(pos);
	}

	/**
	 * Null and self-links are ignored. The immutable copy keeps a mutable position passed in from
	 * changing the link later. A new remote joint rebuilds the kinetic network, so it is propagated
	 * to at once.
	 */
	public void setConnectedTo(BlockPos pos) {
		if (pos == null || pos.equals(worldPosition))
			return;

		// Computed before the field is overwritten, so relinking to the same position still saves
		// and syncs but skips the network rebuild.
		boolean changed = !pos.equals(connectedTo);
		connectedTo = pos.immutable();
		setChanged();
		sendData();
		if (changed)
			refreshKineticNetwork();
	}

	public void clearConnection() {
		if (connectedTo == null)
			return;

		connectedTo = null;
		setChanged();
		sendData();
		refreshKineticNetwork();
	}

	public void disconnectPartner() {
		// With no level or no link there is no partner to look up, so only this end is cleared.
		if (level == null || connectedTo == null) {
			clearConnection();
			return;
		}

		// Kept because clearConnection nulls the field before the partner lookup.
		BlockPos oldConnection = connectedTo;
		clearConnection();
		// A partner that has since been linked elsewhere keeps its own link.
		if (level.getBlockEntity(oldConnection) instanceof CvJointBlockEntity partner && partner.isConnectedTo(worldPosition))
			partner.clearConnection();
	}

	private void refreshKineticNetwork() {
		if (level == null || level.isClientSide)
			return;

		// Detaching then attaching makes the kinetic network pick up the neighbour set returned by
		// addPropagationLocations.
		detachKinetics();
		attachKinetics();
		level.blockUpdated(worldPosition, getBlockState().getBlock());
		if (connectedTo != null)
			level.blockUpdated(connectedTo, level.getBlockState(connectedTo).getBlock());
	}

	/**
	 * Mutates and returns the given list without duplicates; for example, attached face DOWN at
	 * (0,64,0) adds (0,63,0), plus the remote joint when linked.
	 */
	public List<BlockPos> addPropagationLocations(IRotate block, BlockState state, List<BlockPos> neighbours) {
		Direction attachedFace = CvJointBlock.getAttachedFace(state);
		BlockPos attachedBlock = worldPosition.relative(attachedFace);
		if (!neighbours.contains(attachedBlock))
			neighbours.add(attachedBlock);
		if (connectedTo != null && !neighbours.contains(connectedTo))
			neighbours.add(connectedTo);
		return neighbours;
	}

	@Override
	public void read(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {
		super.read(compound, registries, clientPacket);
		// Only the X key is tested, so a missing Y or Z would read as 0.
		if (compound.contains("ConnectedX")) {
			connectedTo = new BlockPos(
					compound.getInt("ConnectedX"),
					compound.getInt("ConnectedY"),
					compound.getInt("ConnectedZ"));
		} else {
			connectedTo = null;
		}
	}

	@Override
	public void write(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {
		super.write(compound, registries, clientPacket);
		// Writing nothing when unlinked is what read turns back into null.
		if (connectedTo != null) {
			compound.putInt("ConnectedX", connectedTo.getX());
			compound.putInt("ConnectedY", connectedTo.getY());
			compound.putInt("ConnectedZ", connectedTo.getZ());
		}
	}

	protected Block getStressConfigKey() {
		return BlockRegistry.WIRELESS_STRESS.get();
	}
}
