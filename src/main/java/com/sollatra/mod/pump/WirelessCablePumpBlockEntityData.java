/*
 * Keeps each pump connection written into the persistent data of the block entities at both of its
 * ends, and rebuilds the network's saved data from those copies. storeConnection and
 * removeConnection write or delete one entry per end, and each entry holds the other end's offset
 * and both faces. restoreConnections and restoreConnectionsAt read those entries back and pass
 * them to WirelessCablePumpNetworkSavedData.connect. The class keeps no state of its own;
 * everything lives in the block entity tags and the saved data.
 */
package com.sollatra.mod.pump;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Mirrors pump connections into each endpoint block entity's persistent data. This lets
 * connections be rebuilt from the blocks when their chunk loads.
 */
public final class WirelessCablePumpBlockEntityData {
    /**
     * The list of compound entries stored under this key in a block entity's persistent data; each
     * entry describes one link from that block.
     */
    private static final String LINKS_KEY = "WirelessCablePumpLinks";
    /**
     * The other end is stored as an offset from this block, not as an absolute position.
     */
    private static final String TARGET_X = "TargetX";
    private static final String TARGET_Y = "TargetY";
    private static final String TARGET_Z = "TargetZ";
    private static final String FACE = "Face";
    private static final String TARGET_FACE = "TargetFace";

    private WirelessCablePumpBlockEntityData() {
    }

    /**
     * The link is written on both sides, so either end can restore it alone. Example: a at
     * (0,64,0) facing EAST and b at (3,64,-2) facing WEST; a stores offset (3,0,-2), Face 5,
     * TargetFace 4, and b stores (-3,0,2), Face 4, TargetFace 5.
     */
    public static void storeConnection(ServerLevel level, WirelessCablePumpNetworkSavedData.Connection connection) {
        storeEndpoint(level, connection.a(), connection.b());
        storeEndpoint(level, connection.b(), connection.a());
    }

    /**
     * Each side is cleared separately; an end with no block entity, or with no matching entry, is
     * skipped without error.
     */
    public static void removeConnection(ServerLevel level, WirelessCablePumpNetworkSavedData.Connection connection) {
        removeEndpoint(level, connection.a(), connection.b());
        removeEndpoint(level, connection.b(), connection.a());
    }

    public static boolean restoreConnections(ServerLevel level, LevelChunk chunk) {
        WirelessCablePumpNetworkSavedData data = WirelessCablePumpNetworkSavedData.get(level);
        boolean changed = false;
        // The |= does not short-circuit, so every block entity in the chunk is visited even after
        // one has changed the data.
        for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
            changed |= restoreConnectionsAt(level, data, blockEntity.getBlockPos());
        }
        return changed;
    }

    public static boolean restoreConnectionsAt(ServerLevel level, BlockPos sourcePos) {
        return restoreConnectionsAt(level, WirelessCablePumpNetworkSavedData.get(level), sourcePos);
    }

    private static boolean restoreConnectionsAt(ServerLevel level, WirelessCablePumpNetworkSavedData data, BlockPos sourcePos) {
        BlockEntity blockEntity = level.getBlockEntity(sourcePos);
        if (blockEntity == null) {
            return false;
        }

        boolean changed = false;
        ListTag links = blockEntity.getPersistentData().getList(LINKS_KEY, Tag.TAG_COMPOUND);
        for (Tag entryTag : links) {
            // Entries that are not compounds are ignored rather than failing the whole list.
            if (!(entryTag instanceof CompoundTag entry)) {
                continue;
            }

            WirelessCablePumpNetworkSavedData.Endpoint source = new WirelessCablePumpNetworkSavedData.Endpoint(
                sourcePos,
                Direction.from3DDataValue(entry.getInt(FACE))
            );
            WirelessCablePumpNetworkSavedData.Endpoint target = new WirelessCablePumpNetworkSavedData.Endpoint(
                sourcePos.offset(entry.getInt(TARGET_X), entry.getInt(TARGET_Y), entry.getInt(TARGET_Z)),
                Direction.from3DDataValue(entry.getInt(TARGET_FACE))
            );

            // A skipped entry stays in the tag, so the link can still be restored later, for
            // example from the other end once its chunk is loaded.
            if (!level.hasChunkAt(target.pos())
                || !WirelessCablePumpNetworkEvents.isValidEndpoint(level, source)
                || !WirelessCablePumpNetworkEvents.isValidEndpoint(level, target)) {
                continue;
            }

            // Whether anything changed depends only on what connect reports.
            changed |= data.connect(source, target);
        }
        return changed;
    }

    private static void storeEndpoint(ServerLevel level, WirelessCablePumpNetworkSavedData.Endpoint endpoint, WirelessCablePumpNetworkSavedData.Endpoint target) {
        BlockEntity blockEntity = level.getBlockEntity(endpoint.pos());
        // Without a block entity there is nowhere to keep the link, so this end is simply not
        // recorded.
        if (blockEntity == null) {
            return;
        }

        CompoundTag persistentData = blockEntity.getPersistentData();
        ListTag links = persistentData.getList(LINKS_KEY, Tag.TAG_COMPOUND);
        // The duplicate check makes storing the same link again a no-op, with no second entry and
        // no setChanged call.
        if (contains(links, endpoint, target)) {
            return;
        }

        BlockPos offset = target.pos().subtract(endpoint.pos());
        CompoundTag link = new CompoundTag();
        link.putInt(TARGET_X, offset.getX());
        link.putInt(TARGET_Y, offset.getY());
        link.putInt(TARGET_Z, offset.getZ());
        link.putInt(FACE, endpoint.face().get3DDataValue());
        link.putInt(TARGET_FACE, target.face().get3DDataValue());
        links.add(link);
        // The list is put back explicitly because getList can return a new list when the key is
        // absent.
        persistentData.put(LINKS_KEY, links);
        // Marks the block entity as changed so the edited persistent data is saved.
        blockEntity.setChanged();
    }

    private static void removeEndpoint(ServerLevel level, WirelessCablePumpNetworkSavedData.Endpoint endpoint, WirelessCablePumpNetworkSavedData.Endpoint target) {
        BlockEntity blockEntity = level.getBlockEntity(endpoint.pos());
        if (blockEntity == null) {
            return;
        }

        CompoundTag persistentData = blockEntity.getPersistentData();
        ListTag links = persistentData.getList(LINKS_KEY, Tag.TAG_COMPOUND);
        // removeIf drops every matching entry, not just the first one.
        boolean removed = links.removeIf(entryTag -> entryTag instanceof CompoundTag entry && matches(entry, endpoint, target));
        if (!removed) {
            return;
        }

        // Once the last link is gone, the key is removed instead of leaving an empty list behind.
        if (links.isEmpty()) {
            persistentData.remove(LINKS_KEY);
        } else {
            persistentData.put(LINKS_KEY, links);
        }
        blockEntity.setChanged();
    }

    private static boolean contains(ListTag links, WirelessCablePumpNetworkSavedData.Endpoint endpoint, WirelessCablePumpNetworkSavedData.Endpoint target) {
        for (Tag entryTag : links) {
            if (entryTag instanceof CompoundTag entry && matches(entry, endpoint, target)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(CompoundTag entry, WirelessCablePumpNetworkSavedData.Endpoint endpoint, WirelessCablePumpNetworkSavedData.Endpoint target) {
        BlockPos offset = target.pos().subtract(endpoint.pos());
        // All five values must match, so two links between the same blocks through different faces
        // are kept as separate entries.
        return entry.getInt(TARGET_X) == offset.getX()
            && entry.getInt(TARGET_Y) == offset.getY()
            && entry.getInt(TARGET_Z) == offset.getZ()
            && entry.getInt(FACE) == endpoint.face().get3DDataValue()
            && entry.getInt(TARGET_FACE) == target.face().get3DDataValue();
    }
}
