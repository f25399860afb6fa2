/*
 * Carries the flat list of link endpoints from server to client. The codec writes a VarInt count
 * and then, for each endpoint, its block position and its face as a 3D data value; read rebuilds
 * the list in the same order. The server fills it from endpoints(), which adds both ends of each
 * connection in turn.
 */
package com.sollatra.mod.cvjoint;

import com.sollatra.mod.SollaTra;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server-to-client payload containing the endpoints of all active links in a dimension.
 */
public record CvJointNetworkPayload(List<CvJointNetworkSavedData.Endpoint> endpoints) implements CustomPacketPayload {
    public static final Type<CvJointNetworkPayload> TYPE =
        new Type<>(SollaTra.asResource("sollatra_network"));

    /**
     * write and read must stay mirror images field for field, or the client reads the stream out
     * of step.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CvJointNetworkPayload> STREAM_CODEC = StreamCodec.of(
        CvJointNetworkPayload::write,
        CvJointNetworkPayload::read
    );

    /**
     * Writes the endpoint count, then each endpoint as block pos and facing.
     */
    private static void write(RegistryFriendlyByteBuf buffer, CvJointNetworkPayload payload) {
        buffer.writeVarInt(payload.endpoints.size());
        for (CvJointNetworkSavedData.Endpoint endpoint : payload.endpoints) {
            buffer.writeBlockPos(endpoint.pos());
            // Faces travel as the same integer index that read turns back into a Direction.
            buffer.writeVarInt(endpoint.face().get3DDataValue());
        }
    }

    private static CvJointNetworkPayload read(RegistryFriendlyByteBuf buffer) {
        int size = buffer.readVarInt();
        // The count presizes the list; two connections arrive as a count of 4 and four position
        // and face pairs.
        List<CvJointNetworkSavedData.Endpoint> endpoints = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            BlockPos pos = buffer.readBlockPos();
            Direction facing = Direction.from3DDataValue(buffer.readVarInt());
            endpoints.add(new CvJointNetworkSavedData.Endpoint(pos, facing));
        }
        return new CvJointNetworkPayload(endpoints);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
