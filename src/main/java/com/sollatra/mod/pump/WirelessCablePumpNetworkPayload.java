/*
 * Network payload carrying the flat list of link endpoints from server to client, encoded as a
 * count followed by each block position and face index.
 */
package com.sollatra.mod.pump;

import com.sollatra.mod.SollaTra;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record WirelessCablePumpNetworkPayload(List<WirelessCablePumpNetworkSavedData.Endpoint> endpoints) implements CustomPacketPayload {
    public static final Type<WirelessCablePumpNetworkPayload> TYPE = new Type<>(SollaTra.asResource("wirelesscablepump_network"));
    public static final StreamCodec<RegistryFriendlyByteBuf, WirelessCablePumpNetworkPayload> STREAM_CODEC = StreamCodec.of(
        WirelessCablePumpNetworkPayload::write,
        WirelessCablePumpNetworkPayload::read
    );

    private static void write(RegistryFriendlyByteBuf buffer, WirelessCablePumpNetworkPayload payload) {
        // The count prefix tells read how many position and face pairs follow.
        buffer.writeVarInt(payload.endpoints.size());
        for (WirelessCablePumpNetworkSavedData.Endpoint endpoint : payload.endpoints) {
            buffer.writeBlockPos(endpoint.pos());
            // The face goes as its 3D data value, which from3DDataValue on the reading side turns
            // back into the same direction.
            buffer.writeVarInt(endpoint.face().get3DDataValue());
        }
    }

    private static WirelessCablePumpNetworkPayload read(RegistryFriendlyByteBuf buffer) {
        int size = buffer.readVarInt();
        // Fields are read in the order write put them; changing one side alone misreads every
        // following endpoint.
        List<WirelessCablePumpNetworkSavedData.Endpoint> endpoints = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            BlockPos pos = buffer.readBlockPos();
            Direction face = Direction.from3DDataValue(buffer.readVarInt());
            endpoints.add(new WirelessCablePumpNetworkSavedData.Endpoint(pos, face));
        }
        return new WirelessCablePumpNetworkPayload(endpoints);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
