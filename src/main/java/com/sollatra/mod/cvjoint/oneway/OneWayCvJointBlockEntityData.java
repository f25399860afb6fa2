/*
 * Keeps a copy of each one-way link in the persistent data of the kinetic block entities at its
 * two ends, and turns those copies back into saved-data connections. storeConnection and
 * removeConnection write or delete one entry per end, and matches keeps entries from being
 * duplicated. restoreConnections walks every block entity of a loaded chunk. restoreConnectionsAt
 * reads one block's entries, rebuilds each link in the level's OneWayCvJointNetworkSavedData and
 * prunes entries whose ends no longer resolve. Callers get back whether the saved data gained a
 * connection, which tells them when clients need a resync.
 */
package com.sollatra.mod.cvjoint.oneway;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Mirrors each connection into the persistent data of the kinetic block entities at both ends, so
 * links can be rebuilt from the blocks when a chunk loads or a block is placed. Each entry holds
 * the owning face, the other end's position and face, and whether the owner is the receiving end.
 */
public final class OneWayCvJointBlockEntityData
{
    /**
     * Tag key in the block entity's persistent data; it holds a list of compound entries, one per
     * link end stored at that block.
     */
    private static final String LINKS_KEY = "WirelessOneWayStressLinks";

    private OneWayCvJointBlockEntityData()
    {
    }

    /**
     * Writes one entry per end, each pointing at the opposite endpoint; b's entry is marked as the
     * receiving end, so a restore keeps the direction. An end with no kinetic block entity is
     * skipped.
     */
    public static void storeConnection(ServerLevel level, OneWayCvJointNetworkSavedData.Connection connection)
    {
        storeEndpoint(level, connection.a(), connection.b(), false);
        storeEndpoint(level, connection.b(), connection.a(), true);
    }

    /**
     * Deletes the entry written by storeConnection at each end; the receiving flags must be the
     * ones used when storing, or matches finds nothing to remove.
     */
    public static void removeConnection(ServerLevel level, OneWayCvJointNetworkSavedData.Connection connection)
    {
        removeEndpoint(level, connection.a(), connection.b(), false);
        removeEndpoint(level, connection.b(), connection.a(), true);
    }

    /**
     * Returns true if any block entity in the chunk added at least one connection; the |= keeps
     * the loop going, so every position is processed even after a change.
     */
    public static boolean restoreConnections(ServerLevel level, LevelChunk chunk)
    {
        OneWayCvJointNetworkSavedData data = OneWayCvJointNetworkSavedData.get(level);
        boolean changed = false;

        for (BlockPos pos : chunk.getBlockEntitiesPos()) {
            changed |= restoreConnectionsAt(level, data, pos);
        }

        return changed;
    }

    public static boolean restoreConnectionsAt(ServerLevel level, BlockPos sourcePos)
    {
        return restoreConnectionsAt(level, OneWayCvJointNetworkSavedData.get(level), sourcePos);
    }

    /**
     * Rebuilds the links stored at one block; entries that are not compounds are skipped and left
     * in place, and only the result of data.connect decides whether anything changed.
     */
    private static boolean restoreConnectionsAt(ServerLevel level, OneWayCvJointNetworkSavedData data, BlockPos sourcePos)
    {
        if (!(level.getBlockEntity(sourcePos) instanceof KineticBlockEntity kinetic)) {
            return false;
        }

        CompoundTag persistentData = kinetic.getPersistentData();
        if (!persistentData.contains(LINKS_KEY, Tag.TAG_LIST)) {
            return false;
        }

        ListTag links = persistentData.getList(LINKS_KEY, Tag.TAG_COMPOUND);
        boolean changed = false;
        List<CompoundTag> staleEntries = new ArrayList<>();

        for (Tag entryTag : links) {
            if (!(entryTag instanceof CompoundTag entry)) {
                continue;
            }

            // An entry stores only the far end's position, so the near end takes this block's
            // position together with the stored face.
            OneWayCvJointNetworkSavedData.Endpoint source = new OneWayCvJointNetworkSavedData.Endpoint(
                sourcePos.immutable(),
                Direction.from3DDataValue(entry.getInt("SourceFace"))
            );
            OneWayCvJointNetworkSavedData.Endpoint target = new OneWayCvJointNetworkSavedData.Endpoint(
                new BlockPos(entry.getInt("TargetX"), entry.getInt("TargetY"), entry.getInt("TargetZ")),
                Direction.from3DDataValue(entry.getInt("TargetFace"))
            );

            // An entry is stale when both ends are the same endpoint, or when either end no longer
            // resolves to a kinetic block with a shaft on the needed side, directly or through its
            // neighbour.
            if (source.equals(target)
                || !OneWayCvJointNetworkEvents.isValidEndpoint(level, source)
                || !OneWayCvJointNetworkEvents.isValidEndpoint(level, target)
            ) {
                // A copy is collected and removed after the loop, because the list is being
                // iterated; since CompoundTag compares contents, each copy removes one equal
                // entry.
                staleEntries.add(entry.copy());
                continue;
            }

            // Receiving entries were written at end b, so the pair is swapped back: for an entry
            // at b pointing at a, data.connect(target, source) is connect(a, b), the same order as
            // the original link.
            boolean receiving = entry.getInt("Receiving") == 1;
            if (receiving ? data.connect(target, source) : data.connect(source, target)) {
                changed = true;
            }
        }

        if (!staleEntries.isEmpty()) {
            for (CompoundTag staleEntry : staleEntries) {
                links.remove(staleEntry);
            }

            // An emptied list drops the key entirely, so the contains check at the start returns
            // false next time.
            if (links.isEmpty()) {
                persistentData.remove(LINKS_KEY);
            }

            kinetic.setChanged();
        }

        return changed;
    }

    /**
     * Appends one entry describing the far end unless an identical one exists, so repeated calls
     * do not grow the list; the level tick calls storeConnection for each link whose ends both
     * resolve.
     */
    private static void storeEndpoint(ServerLevel level, OneWayCvJointNetworkSavedData.Endpoint endpoint, OneWayCvJointNetworkSavedData.Endpoint target, boolean receiving)
    {
        if (!(level.getBlockEntity(endpoint.pos()) instanceof KineticBlockEntity kinetic)) {
            return;
        }

        CompoundTag persistentData = kinetic.getPersistentData();
        // A new list is not attached to the tag until the put below, so that put is needed for a
        // block with no links yet.
        ListTag links = persistentData.contains(LINKS_KEY, Tag.TAG_LIST)
            ? persistentData.getList(LINKS_KEY, Tag.TAG_COMPOUND)
            : new ListTag();

        if (contains(links, endpoint, target, receiving)) {
            return;
        }

        CompoundTag entry = new CompoundTag();
        entry.putInt("SourceFace", endpoint.face().get3DDataValue());
        entry.putInt("TargetX", target.pos().getX());
        entry.putInt("TargetY", target.pos().getY());
        entry.putInt("TargetZ", target.pos().getZ());
        entry.putInt("TargetFace", target.face().get3DDataValue());
        entry.putInt("Receiving", receiving ? 1 : 0);
        links.add(entry);
        persistentData.put(LINKS_KEY, links);
        kinetic.setChanged();
    }

    private static void removeEndpoint(ServerLevel level, OneWayCvJointNetworkSavedData.Endpoint endpoint, OneWayCvJointNetworkSavedData.Endpoint target, boolean receiving)
    {
        if (!(level.getBlockEntity(endpoint.pos()) instanceof KineticBlockEntity kinetic)) {
            return;
        }

        CompoundTag persistentData = kinetic.getPersistentData();
        if (!persistentData.contains(LINKS_KEY, Tag.TAG_LIST)) {
            return;
        }

        ListTag links = persistentData.getList(LINKS_KEY, Tag.TAG_COMPOUND);
        // Removes every entry equal in face, far-end position, far-end face and receiving flag,
        // duplicates included.
        links.removeIf(tag -> tag instanceof CompoundTag entry && matches(entry, endpoint, target, receiving));

        if (links.isEmpty()) {
            persistentData.remove(LINKS_KEY);
        } else {
            persistentData.put(LINKS_KEY, links);
        }

        kinetic.setChanged();
    }

    private static boolean contains(ListTag links, OneWayCvJointNetworkSavedData.Endpoint endpoint, OneWayCvJointNetworkSavedData.Endpoint target, boolean receiving)
    {
        for (Tag tag : links) {
            if (tag instanceof CompoundTag entry && matches(entry, endpoint, target, receiving)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Compares every stored field except the owner's position, which is implied by the block the
     * entry lives on.
     */
    private static boolean matches(CompoundTag entry, OneWayCvJointNetworkSavedData.Endpoint endpoint, OneWayCvJointNetworkSavedData.Endpoint target, boolean receiving)
    {
        return entry.getInt("SourceFace") == endpoint.face().get3DDataValue()
            && entry.getInt("TargetX") == target.pos().getX()
            && entry.getInt("TargetY") == target.pos().getY()
            && entry.getInt("TargetZ") == target.pos().getZ()
            && entry.getInt("TargetFace") == target.face().get3DDataValue()
            && entry.getInt("Receiving") == (receiving ? 1 : 0);
    }
}
