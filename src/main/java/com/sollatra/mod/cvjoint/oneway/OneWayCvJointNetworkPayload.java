/*
 * Serializes a list of one-way cable endpoints for a client-bound custom packet. write emits a
 * var-int count and then, for each endpoint, its block position and the face's 3D data value as a
 * var-int; read consumes the same fields in the same order to rebuild the list. STREAM_CODEC binds
 * the two, and type() returns TYPE so the packet is dispatched under that id.
 */
package com.sollatra.mod.cvjoint.oneway;

import com.sollatra.mod.SollaTra;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Carries one-way cable endpoints to the client. Each endpoint goes on the wire as a block
 * position followed by the face's 3D data value as a var-int.
 */
public record OneWayCvJointNetworkPayload(List<OneWayCvJointNetworkSavedData.Endpoint> endpoints)
	implements CustomPacketPayload {
	public static final Type<OneWayCvJointNetworkPayload> TYPE =
		new Type<>(SollaTra.asResource("wirelessonewaycable_network"));
	public static final StreamCodec<RegistryFriendlyByteBuf, OneWayCvJointNetworkPayload> STREAM_CODEC =
		StreamCodec.of(OneWayCvJointNetworkPayload::write, OneWayCvJointNetworkPayload::read);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	private static void write(RegistryFriendlyByteBuf buffer, OneWayCvJointNetworkPayload payload) {
		// The count must come first because read sizes its loop from it; an empty list goes out as
		// a single zero var-int.
		buffer.writeVarInt(payload.endpoints.size());
		for (var endpoint : payload.endpoints) {
			buffer.writeBlockPos(endpoint.pos());
			buffer.writeVarInt(endpoint.face().get3DDataValue());
		}
	}

	private static OneWayCvJointNetworkPayload read(RegistryFriendlyByteBuf buffer) {
		int size = buffer.readVarInt();
		// The list is pre-sized to the count read from the wire.
		List<OneWayCvJointNetworkSavedData.Endpoint> endpoints = new ArrayList<>(size);
		for (int i = 0; i < size; i++) {
			// Position must be read before face to mirror write's order.
			BlockPos pos = buffer.readBlockPos();
			Direction face = Direction.from3DDataValue(buffer.readVarInt());
			endpoints.add(new OneWayCvJointNetworkSavedData.Endpoint(pos, face));
		}
		return new OneWayCvJointNetworkPayload(endpoints);
	}
}
