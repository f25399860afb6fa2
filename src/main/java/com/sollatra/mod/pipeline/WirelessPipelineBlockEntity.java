/*
 * Block entity that holds at most one linked position, connectedTo. The link is saved as
 * ConnectedX/Y/Z and is also sent to clients through the update tag. setConnectedTo and
 * clearConnection change the link, mark the entity changed and send a block update so clients
 * receive the new tag. disconnectPartner clears this side and then clears the partner only if the
 * partner still points back here.
 */
package com.sollatra.mod.pipeline;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class WirelessPipelineBlockEntity extends BlockEntity {
	private BlockPos connectedTo;

	public WirelessPipelineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
	}

	public BlockPos getConnectedTo() {
		return connectedTo;
	}

	public void setConnectedTo(BlockPos pos) {
		// A null or self-referencing position is ignored silently and leaves any existing link in
		// place. Calling immutable() stops a mutable position that was passed in from changing the
		// stored link later.
		if (pos == null || pos.equals(worldPosition)) {
			return;
		}
		this.connectedTo = pos.immutable();
		setChanged();
		if (level != null) {
			level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
		}
	}

	public boolean isConnectedTo(BlockPos pos) {
		return connectedTo != null && connectedTo.equals(pos);
	}

	public void clearConnection() {
		// If there is nothing to clear, no save or client update happens.
		if (connectedTo == null) {
			return;
		}
		connectedTo = null;
		setChanged();
		if (level != null) {
			level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
		}
	}

	public void disconnectPartner() {
		// Without a level the partner cannot be looked up, so only this side is cleared.
		if (level == null || connectedTo == null) {
			clearConnection();
			return;
		}

		// The old position must be kept before clearConnection nulls the field. A partner that is
		// already linked elsewhere keeps its own link.
		BlockPos oldConnection = connectedTo;
		clearConnection();
		if (level.getBlockEntity(oldConnection) instanceof WirelessPipelineBlockEntity partner
			&& partner.isConnectedTo(worldPosition)) {
			partner.clearConnection();
		}
	}

	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		// Presence is keyed on ConnectedX alone; a missing Y or Z would read as 0.
		if (tag.contains("ConnectedX")) {
			connectedTo = new BlockPos(tag.getInt("ConnectedX"), tag.getInt("ConnectedY"), tag.getInt("ConnectedZ"));
		} else {
			// Resetting is needed because a tag without the keys, which is what save writes for no
			// link, must clear a link loaded earlier, including on the client.
			connectedTo = null;
		}
	}

	@Override
	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries);
		if (connectedTo != null) {
			tag.putInt("ConnectedX", connectedTo.getX());
			tag.putInt("ConnectedY", connectedTo.getY());
			tag.putInt("ConnectedZ", connectedTo.getZ());
		}
	}

	/**
	 * The client gets the link through the update tag, so the renderer can draw it.
	 */
	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		return saveWithoutMetadata(registries);
	}

	@Override
	public ClientboundBlockEntityDataPacket getUpdatePacket() {
		// create(this) fills the packet from getUpdateTag, so the block update carries the link.
		return ClientboundBlockEntityDataPacket.create(this);
	}
}
