/*
 * Keeps a level's wireless fluid links as persistent saved data: an ordered list of connections,
 * each joining two endpoints that are a block position plus a face. get loads or creates the
 * single instance for a level under a fixed name. connect and removeConnectionsTouching change the
 * list and mark it dirty, so that save writes it out as a Connections list of A/B compounds.
 */
package com.sollatra.mod.pipeline;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class WirelessPipelineNetworkSavedData extends SavedData {
    private static final String DATA_NAME = "wirelesspipeline_network";
    private final List<Connection> connections = new ArrayList<>();

    public static WirelessPipelineNetworkSavedData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new Factory<>(WirelessPipelineNetworkSavedData::new, WirelessPipelineNetworkSavedData::load, null),
                DATA_NAME
        );
    }

    /**
     * Entries that are not compounds are skipped, and a missing coordinate or face key reads as 0
     * rather than failing.
     */
    public static WirelessPipelineNetworkSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        WirelessPipelineNetworkSavedData data = new WirelessPipelineNetworkSavedData();
        ListTag list = tag.getList("Connections", Tag.TAG_COMPOUND);
        for (Tag entryTag : list) {
            if (entryTag instanceof CompoundTag entry) {
                data.connections.add(new Connection(
                        readEndpoint(entry.getCompound("A")),
                        readEndpoint(entry.getCompound("B"))
                ));
            }
        }
        return data;
    }

    /**
     * Refuses a link from a face to itself and any pair already present in either order, so this
     * method never adds the same link twice.
     */
    public boolean connect(Endpoint a, Endpoint b) {
        if (a.equals(b)) {
            return false;
        }

        // Reject duplicates in either direction
        for (Connection connection : this.connections) {
            if (connection.a.equals(a) && connection.b.equals(b) || connection.a.equals(b) && connection.b.equals(a)) {
                return false;
            }
        }

        this.connections.add(new Connection(a, b));
        this.setDirty();
        return true;
    }

    /**
     * Returns the live list rather than a copy; the tick handler iterates it directly.
     */
    public List<Connection> connections() {
        return this.connections;
    }

    /**
     * Two entries per connection, A then B; a face used by several links appears once per link.
     */
    public List<Endpoint> endpoints() {
        List<Endpoint> endpoints = new ArrayList<>();
        for (Connection connection : this.connections) {
            endpoints.add(connection.a);
            endpoints.add(connection.b);
        }
        return endpoints;
    }

    public void removeInvalid(Iterator<Connection> iterator) {
        iterator.remove();
        this.setDirty();
    }

    /**
     * Removes every connection with this exact endpoint at either end, and returns them so callers
     * can clean up block entities and capabilities.
     */
    public List<Connection> removeConnectionsTouching(Endpoint endpoint) {
        List<Connection> removed = new ArrayList<>();
        this.connections.removeIf(connection -> {
            if (connection.a.equals(endpoint) || connection.b.equals(endpoint)) {
                removed.add(connection);
                return true;
            }
            return false;
        });
        if (!removed.isEmpty()) {
            this.setDirty();
        }
        return removed;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Connection connection : this.connections) {
            CompoundTag entry = new CompoundTag();
            entry.put("A", writeEndpoint(connection.a));
            entry.put("B", writeEndpoint(connection.b));
            list.add(entry);
        }
        tag.put("Connections", list);
        return tag;
    }

    private static Endpoint readEndpoint(CompoundTag tag) {
        return new Endpoint(
                new BlockPos(tag.getInt("X"), tag.getInt("Y"), tag.getInt("Z")),
                Direction.from3DDataValue(tag.getInt("Face"))
        );
    }

    private static CompoundTag writeEndpoint(Endpoint endpoint) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("X", endpoint.pos.getX());
        tag.putInt("Y", endpoint.pos.getY());
        tag.putInt("Z", endpoint.pos.getZ());
        tag.putInt("Face", endpoint.face.get3DDataValue());
        return tag;
    }

    public record Connection(Endpoint a, Endpoint b) {
    }

    /**
     * Record equality compares both position and face, so two faces of one block are distinct
     * endpoints.
     */
    public record Endpoint(BlockPos pos, Direction face) {
    }
}
