/*
 * Mirrors each connection into the persistent data of the kinetic block entities at both
 * endpoints, as a list of compound entries holding the target offset and both faces' 3D data
 * values. storeConnection and removeConnection add or drop the matching entry at each end.
 * restoreConnections walks a chunk's block entities and calls connect on the network saved data
 * for each stored entry whose target chunk is loaded and whose two endpoints pass isValidEndpoint.
 * Offsets, not absolute positions, are kept per entry.
 */
package com.sollatra.mod.cvjoint;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Stores link data in the persistent data of the kinetic block entities at both ends,
 * as relative offsets, so connections can be restored into the network data when
 * chunks are loaded.
 */
public final class CvJointBlockEntityData {
	private static final String LINKS_KEY = "SollaTraLinks";
	private static final String TARGET_X = "TargetX";
	private static final String TARGET_Y = "TargetY";
	private static final String TARGET_Z = "TargetZ";
	private static final String FACE = "Face";
	private static final String TARGET_FACE = "TargetFace";

	private CvJointBlockEntityData() {
	}

	public static void storeConnection(ServerLevel level, CvJointNetworkSavedData.Connection connection) {
		// Each end stores an entry pointing at the other, so either end can later rebuild the same
		// connection from its own data.
		storeEndpoint(level, connection.a(), connection.b());
		storeEndpoint(level, connection.b(), connection.a());
	}

	public static void removeConnection(ServerLevel level, CvJointNetworkSavedData.Connection connection) {
		removeEndpoint(level, connection.a(), connection.b());
		removeEndpoint(level, connection.b(), connection.a());
	}

	public static boolean restoreConnections(ServerLevel level, LevelChunk chunk) {
		CvJointNetworkSavedData data = CvJointNetworkSavedData.get(level);
		boolean changed = false;
		// True if any block entity in the chunk reported a change from connect.
		for (BlockEntity blockEntity : chunk.getBlockEntities().values())
			changed |= restoreConnectionsAt(level, data, blockEntity.getBlockPos());
		return changed;
	}

	public static boolean restoreConnectionsAt(ServerLevel level, BlockPos sourcePos) {
		return restoreConnectionsAt(level, CvJointNetworkSavedData.get(level), sourcePos);
	}

	private static boolean restoreConnectionsAt(ServerLevel level, CvJointNetworkSavedData data, BlockPos sourcePos) {
		BlockEntity blockEntity = level.getBlockEntity(sourcePos);
		if (!(blockEntity instanceof KineticBlockEntity))
			return false;

		boolean changed = false;
		// getList yields an empty list when the key is absent, so an unlinked block entity loops
		// zero times.
		ListTag links = blockEntity.getPersistentData().getList(LINKS_KEY, Tag.TAG_COMPOUND);
		for (Tag entryTag : links) {
			if (!(entryTag instanceof CompoundTag entry))
				continue;

			CvJointNetworkSavedData.Endpoint source = new CvJointNetworkSavedData.Endpoint(
					sourcePos,
					Direction.from3DDataValue(entry.getInt(FACE)));
			// Target is rebuilt from the offset: source (10,64,5) with offset (3,0,-2) gives
			// (13,64,3).
			CvJointNetworkSavedData.Endpoint target = new CvJointNetworkSavedData.Endpoint(
					sourcePos.offset(entry.getInt(TARGET_X), entry.getInt(TARGET_Y), entry.getInt(TARGET_Z)),
					Direction.from3DDataValue(entry.getInt(TARGET_FACE)));

			// Entries into unloaded chunks are skipped here; the other end holds a mirrored entry
			// that can restore the link from its side.
			if (!level.hasChunkAt(target.pos()))
				continue;
			if (!CvJointNetworkEvents.isValidEndpoint(level, source)
				|| !CvJointNetworkEvents.isValidEndpoint(level, target))
				continue;

			changed |= data.connect(source, target);
		}
		return changed;
	}

	private static void storeEndpoint(ServerLevel level, CvJointNetworkSavedData.Endpoint endpoint,
		CvJointNetworkSavedData.Endpoint target) {
		BlockEntity blockEntity = level.getBlockEntity(endpoint.pos());
		if (!(blockEntity instanceof KineticBlockEntity))
			return;

		CompoundTag persistentData = blockEntity.getPersistentData();
		ListTag links = persistentData.getList(LINKS_KEY, Tag.TAG_COMPOUND);
		// Storing the same connection twice leaves the list unchanged.
		if (contains(links, endpoint, target))
			return;

		// For endpoint (0,64,0) and target (5,70,-3) the stored offset is (5,6,-3).
		BlockPos offset = target.pos().subtract(endpoint.pos());
		CompoundTag link = new CompoundTag();
		link.putInt(TARGET_X, offset.getX());
		link.putInt(TARGET_Y, offset.getY());
		link.putInt(TARGET_Z, offset.getZ());
		link.putInt(FACE, endpoint.face().get3DDataValue());
		link.putInt(TARGET_FACE, target.face().get3DDataValue());
		links.add(link);
		// Put back explicitly because getList returns a new list not attached to the tag when the
		// key was absent.
		persistentData.put(LINKS_KEY, links);
		blockEntity.setChanged();
	}

	private static void removeEndpoint(ServerLevel level, CvJointNetworkSavedData.Endpoint endpoint,
		CvJointNetworkSavedData.Endpoint target) {
		BlockEntity blockEntity = level.getBlockEntity(endpoint.pos());
		if (!(blockEntity instanceof KineticBlockEntity))
			return;

		CompoundTag persistentData = blockEntity.getPersistentData();
		ListTag links = persistentData.getList(LINKS_KEY, Tag.TAG_COMPOUND);
		boolean removed = links.removeIf(entryTag -> entryTag instanceof CompoundTag entry
			&& matches(entry, endpoint, target));
		if (!removed)
			return;

		// An emptied list removes the key entirely rather than leaving an empty list behind.
		if (links.isEmpty())
			persistentData.remove(LINKS_KEY);
		else
			persistentData.put(LINKS_KEY, links);
		blockEntity.setChanged();
	}

	private static boolean contains(ListTag links, CvJointNetworkSavedData.Endpoint endpoint,
		CvJointNetworkSavedData.Endpoint target) {
		for (Tag entryTag : links)
			if (entryTag instanceof CompoundTag entry && matches(entry, endpoint, target))
				return true;
		return false;
	}

	private static boolean matches(CompoundTag entry, CvJointNetworkSavedData.Endpoint endpoint,
		CvJointNetworkSavedData.Endpoint target) {
		// Offset and both faces must all agree, so two links between the same blocks on different
		// faces are separate entries.
		BlockPos offset = target.pos().subtract(endpoint.pos());
		return entry.getInt(TARGET_X) == offset.getX()
			&& entry.getInt(TARGET_Y) == offset.getY()
			&& entry.getInt(TARGET_Z) == offset.getZ()
			&& entry.getInt(FACE) == endpoint.face().get3DDataValue()
			&& entry.getInt(TARGET_FACE) == target.face().get3DDataValue();
	}
}
