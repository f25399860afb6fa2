/*
 * Per-level saved data holding the list of fluid links, each a pair of endpoints made of a block
 * position and face. get fetches or creates the instance from the level's data storage, loading it
 * from the Connections list tag when one is stored. Each method that changes the list marks the
 * data dirty so save writes it back. connect rejects self-links and pairs already present in
 * either order, and removeConnectionsTouching returns what it removed so callers can also clear
 * the copies kept in blocks.
 */
package com.sollatra.mod.pump;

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

public class WirelessCablePumpNetworkSavedData extends SavedData {
    private static final String DATA_NAME = "wirelesscablepump_network";
    /**
     * Insertion order is also the order in which links are ticked and endpoints synced.
     */
    private final List<Connection> connections = new ArrayList<>();

    public static WirelessCablePumpNetworkSavedData get(ServerLevel level) {
        // Reuses the instance already held by the level; the load function runs only when a stored
        // file exists, the constructor otherwise.
        return level.getDataStorage().computeIfAbsent(new SavedData.Factory<>(
            WirelessCablePumpNetworkSavedData::new,
            WirelessCablePumpNetworkSavedData::load,
            null
        ), DATA_NAME);
    }

    public static WirelessCablePumpNetworkSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        WirelessCablePumpNetworkSavedData data = new WirelessCablePumpNetworkSavedData();
        // A missing or wrongly typed list reads as empty, giving no connections.
        ListTag list = tag.getList("Connections", Tag.TAG_COMPOUND);
        for (Tag entryTag : list) {
            if (!(entryTag instanceof CompoundTag entry)) {
                continue;
            }

            data.connections.add(new Connection(
                readEndpoint(entry.getCompound("A")),
                readEndpoint(entry.getCompound("B"))
            ));
        }
        return data;
    }

    public boolean connect(Endpoint first, Endpoint second) {
        if (first.equals(second)) {
            return false;
        }

        // A link and its reverse count as the same pair, so B to A is refused when A to B exists.
        for (Connection connection : connections) {
            boolean same = connection.a.equals(first) && connection.b.equals(second);
            boolean opposite = connection.a.equals(second) && connection.b.equals(first);
            if (same || opposite) {
                return false;
            }
        }

        connections.add(new Connection(first, second));
        // Marking dirty makes the level's data storage write the new link on its next save.
        setDirty();
        return true;
    }

    public List<Connection> connections() {
        return connections;
    }

    /**
     * Two entries per connection, a then b; an end shared by several links appears once per link.
     */
    public List<Endpoint> endpoints() {
        List<Endpoint> endpoints = new ArrayList<>();
        for (Connection connection : connections) {
            endpoints.add(connection.a);
            endpoints.add(connection.b);
        }
        return endpoints;
    }

    /**
     * Removes whatever the iterator last returned, so next must have been called on it first.
     */
    public void removeInvalid(Iterator<Connection> iterator) {
        iterator.remove();
        setDirty();
    }

    public List<Connection> removeConnectionsTouching(Endpoint endpoint) {
        List<Connection> removed = new ArrayList<>();
        // One pass both filters the list and collects the removed links for the caller.
        connections.removeIf(connection -> {
            if (!connection.a.equals(endpoint) && !connection.b.equals(endpoint)) {
                return false;
            }
            removed.add(connection);
            return true;
        });
        if (!removed.isEmpty()) {
            setDirty();
        }
        return removed;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Connection connection : connections) {
            CompoundTag entry = new CompoundTag();
            entry.put("A", writeEndpoint(connection.a));
            entry.put("B", writeEndpoint(connection.b));
            list.add(entry);
        }
        tag.put("Connections", list);
        return tag;
    }

    /**
     * Missing keys read as 0, so a damaged entry points at the origin facing down rather than
     * failing the load.
     */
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

    /**
     * Record equality compares position and face, so two faces of one block are separate
     * endpoints.
     */
    public record Endpoint(BlockPos pos, Direction face) {
    }

    public record Connection(Endpoint a, Endpoint b) {
    }
}
