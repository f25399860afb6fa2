/*
 * Keeps each server level's links between endpoints as persistent level data, stored under one
 * name in the level's data storage as an NBT list of A/B compound pairs. Callers get the instance
 * through get, which loads the saved tag or creates an empty store. Methods that change the list
 * call setDirty so the change is written on the next save. connections hands out the live list, so
 * code iterating it can drop entries through removeInvalid, which also marks the data dirty.
 */
package com.sollatra.mod.cvjoint;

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

public class CvJointNetworkSavedData extends SavedData {
    private static final String DATA_NAME = "sollatra_network";

    private final List<Connection> connections = new ArrayList<>();

    public static CvJointNetworkSavedData get(ServerLevel level) {
        // computeIfAbsent returns the level's cached instance for this name, built by load from a
        // saved tag or by the constructor when none exists.
        return level.getDataStorage().computeIfAbsent(new SavedData.Factory<>(
            CvJointNetworkSavedData::new,
            CvJointNetworkSavedData::load,
            null
        ), DATA_NAME);
    }

    /**
     * Loads the level's connection list from its saved tag.
     */
    public static CvJointNetworkSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        CvJointNetworkSavedData data = new CvJointNetworkSavedData();
        // getList yields an empty list when the key is absent, so a fresh tag loads with no
        // connections.
        ListTag list = tag.getList("Connections", Tag.TAG_COMPOUND);
        for (Tag entryTag : list) {
            if (entryTag instanceof CompoundTag entry) {
                // A missing A or B compound reads as an empty tag whose absent ints default to 0.
                data.connections.add(new Connection(readEndpoint(entry.getCompound("A")), readEndpoint(entry.getCompound("B"))));
            }
        }
        return data;
    }

    /**
     * Adds a link between two distinct endpoints unless one already exists in either direction.
     */
    public boolean connect(Endpoint first, Endpoint second) {
        // A link from an endpoint to itself is refused.
        if (first.equals(second)) {
            return false;
        }

        // The duplicate check is a linear scan that ignores order, so connecting q to p after p to
        // q returns false and changes nothing.
        for (Connection connection : connections) {
            boolean sameDirection = connection.a.equals(first) && connection.b.equals(second);
            boolean reverseDirection = connection.a.equals(second) && connection.b.equals(first);
            if (sameDirection || reverseDirection) {
                return false;
            }
        }

        // setDirty runs only after a real insertion, so rejected calls never force a save.
        connections.add(new Connection(first, second));
        setDirty();
        return true;
    }

    /**
     * Returns the backing list itself; edits made through it skip setDirty unless they go through
     * removeInvalid.
     */
    public List<Connection> connections() {
        return connections;
    }

    /**
     * Builds a new list with two entries per connection, a then b, so indices 2k and 2k+1 are the
     * ends of connection k; an endpoint in several links appears once per link.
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
     * The iterator must come from connections() and have just returned the entry to drop, as
     * Iterator.remove requires.
     */
    public void removeInvalid(Iterator<Connection> iterator) {
        iterator.remove();
        setDirty();
    }

    /**
     * Removes every link attached to a single joint endpoint. Used by the shears handler so
     * one shearing action can clear all cables connected to the clicked socket.
     */
    public List<Connection> removeConnectionsTouching(Endpoint endpoint) {
        List<Connection> removed = new ArrayList<>();
        // removeIf deletes in one pass while collecting matches, so the returned list holds the
        // removed connections in their stored order.
        connections.removeIf(connection -> {
            if (connection.a.equals(endpoint) || connection.b.equals(endpoint)) {
                removed.add(connection);
                return true;
            }
            return false;
        });
        // Nothing removed means nothing to save, so the data is left clean.
        if (!removed.isEmpty()) {
            setDirty();
        }
        return removed;
    }

    /**
     * Persists the connection list, each connection as its two endpoints.
     */
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Entries are written in list order under keys A and B, the layout load reads back.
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
        // The face is stored as its 3D data value, the index readEndpoint passes to
        // from3DDataValue.
        tag.putInt("Face", endpoint.face.get3DDataValue());
        return tag;
    }

    /**
     * A link endpoint: a block position and a face.
     */
    public record Endpoint(BlockPos pos, Direction face) {
    }

    /**
     * A link between two endpoints.
     */
    public record Connection(Endpoint a, Endpoint b) {
    }
}
