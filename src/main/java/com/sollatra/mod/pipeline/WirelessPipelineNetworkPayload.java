/*
 * Network message that carries a flat list of wireless pipeline endpoints from the server to
 * clients. The codec writes a var-int count, then for each endpoint its block position and its
 * face as a var-int 3D data value index. read mirrors that order exactly.
 */
package com.sollatra.mod.pipeline;

import com.sollatra.mod.SollaTra;
import com.sollatra.mod.pipeline.WirelessPipelineNetworkSavedData.Endpoint;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record WirelessPipelineNetworkPayload(List<Endpoint> endpoints) implements CustomPacketPayload {
    public static final Type<WirelessPipelineNetworkPayload> TYPE = new Type<>(SollaTra.asResource("wirelesspipeline_network"));
    public static final StreamCodec<RegistryFriendlyByteBuf, WirelessPipelineNetworkPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> payload.write(buffer),
            WirelessPipelineNetworkPayload::read
    );

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeVarInt(this.endpoints.size());
        for (Endpoint endpoint : this.endpoints) {
            buffer.writeBlockPos(endpoint.pos());
            buffer.writeVarInt(endpoint.face().get3DDataValue());
        }
    }

    private static WirelessPipelineNetworkPayload read(RegistryFriendlyByteBuf buffer) {
        int size = buffer.readVarInt();
        // The count sizes the list up front; three links give six endpoints, because each link
        // contributes two.
        List<Endpoint> endpoints = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            BlockPos pos = buffer.readBlockPos();
            // The face index is read back with the same numbering that write uses.
            Direction face = Direction.from3DDataValue(buffer.readVarInt());
            endpoints.add(new Endpoint(pos, face));
        }
        return new WirelessPipelineNetworkPayload(endpoints);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
