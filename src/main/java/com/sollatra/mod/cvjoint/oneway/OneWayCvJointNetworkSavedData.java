/*
 * Keeps a per-level list of connections between pairs of endpoints (block position plus face) and
 * persists it in the level's saved data under DATA_NAME. get returns the stored instance, loading
 * it through load or creating an empty one. connect, removeInvalid and removeConnectionsTouching
 * change the list and call setDirty so that save writes it back as a "Connections" list of
 * compounds holding endpoints A and B. endpoints flattens the list into two entries per
 * connection, in list order.
 */
package com.sollatra.mod.cvjoint.oneway;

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

public class OneWayCvJointNetworkSavedData extends SavedData {
	private static final String DATA_NAME = "wirelessonewaycable_network";
	/**
	 * Insertion order is kept; connections() hands out this list itself, so callers iterate and
	 * can modify the live state.
	 */
	private final List<Connection> connections = new ArrayList<>();

	public static OneWayCvJointNetworkSavedData get(ServerLevel level) {
		// computeIfAbsent returns the instance already held for DATA_NAME; otherwise it builds one
		// through load from the stored tag, or through the constructor when nothing is stored.
		return level.getDataStorage().computeIfAbsent(
			new SavedData.Factory<>(
				OneWayCvJointNetworkSavedData::new,
				OneWayCvJointNetworkSavedData::load,
				null
			),
			DATA_NAME
		);
	}

	public static OneWayCvJointNetworkSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
		OneWayCvJointNetworkSavedData data = new OneWayCvJointNetworkSavedData();
		// A missing or differently typed "Connections" entry reads as an empty list, which gives an
		// empty network.
		ListTag list = tag.getList("Connections", Tag.TAG_COMPOUND);
		for (Tag entryTag : list) {
			// Non-compound entries are skipped. A missing A or B sub-tag reads as an empty
			// compound, so that end is built from zero values.
			if (entryTag instanceof CompoundTag entry) {
				data.connections.add(new Connection(
					readEndpoint(entry.getCompound("A")),
					readEndpoint(entry.getCompound("B"))
				));
			}
		}
		return data;
	}

	public boolean connect(Endpoint first, Endpoint second) {
		// An endpoint cannot be linked to itself.
		if (first.equals(second)) {
			return false;
		}
		// The duplicate check compares in one direction: an existing (first, second) rejects the
		// call, but (second, first) would be added as a separate connection.
		for (Connection connection : connections) {
			if (connection.a.equals(first) && connection.b.equals(second)) {
				return false;
			}
		}
		// The method returns true and marks the data dirty only when a connection was actually
		// added.
		connections.add(new Connection(first, second));
		setDirty();
		return true;
	}

	public List<Connection> connections() {
		return connections;
	}

	public List<Endpoint> endpoints() {
		List<Endpoint> endpoints = new ArrayList<>();
		for (Connection connection : connections) {
			endpoints.add(connection.a);
			endpoints.add(connection.b);
		}
		return endpoints;
	}

	/**
	 * Removing through the caller's iterator drops the current element while its loop keeps going;
	 * setDirty makes the removal persist.
	 */
	public void removeInvalid(Iterator<Connection> iterator) {
		iterator.remove();
		setDirty();
	}

	/**
	 * Removes every connection that has the endpoint at either end and returns them. For example,
	 * an endpoint shared by two connections yields a list of two. The data is marked dirty only if
	 * something was removed.
	 */
	public List<Connection> removeConnectionsTouching(Endpoint endpoint) {
		List<Connection> removed = new ArrayList<>();
		connections.removeIf(connection -> {
			if (connection.a.equals(endpoint) || connection.b.equals(endpoint)) {
				removed.add(connection);
				return true;
			}
			return false;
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
	 * Positions are stored as absolute X/Y/Z ints and faces by 3D data value. readEndpoint and
	 * writeEndpoint must use the same keys.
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

	public record Endpoint(BlockPos pos, Direction face) {
	}

	public record Connection(Endpoint a, Endpoint b) {
	}
}
