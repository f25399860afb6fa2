package com.sollatra.mod.cvjoint;

import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side handlers that keep linked kinetic endpoints turning together and keep each client's
 * list of link endpoints current. Per-level state is held in weak maps, so a level that is no
 * longer referenced drops its entries.
 */
public class CvJointNetworkEvents {
    /**
     * Speeds with an absolute value at or below 0.001 count as stopped, and two speeds this close
     * count as equal.
     */
    private static final float SPEED_EPSILON = 0.001f;

    /**
     * Positions placed by entities since the last level tick; their stored connections are
     * restored on the next tick.
     */
    private static final Map<ServerLevel, Set<BlockPos>> PLACED_BLOCKS = new WeakHashMap<>();

    /**
     * Per level, records for each connection which side currently drives the other through
     * the link.
     */
    private static final Map<ServerLevel, Map<CvJointNetworkSavedData.Connection, LinkDrive>> LINK_DRIVES =
        new WeakHashMap<>();

    /**
     * Every tick, restores connections of newly placed blocks and mirrors speed between
     * the endpoints of each connection whose chunks are loaded and whose endpoints resolve
     * to kinetic blocks.
     */
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        CvJointNetworkSavedData data = CvJointNetworkSavedData.get(level);
        Map<CvJointNetworkSavedData.Connection, LinkDrive> linkDrives =
            LINK_DRIVES.computeIfAbsent(level, unused -> new WeakHashMap<>());
        // Drops drive entries whose connection is no longer in the saved list. The copy into a
        // HashSet makes each lookup hash-based, and record equality makes copies of a connection
        // match.
        linkDrives.keySet().retainAll(new HashSet<>(data.connections()));
        // Positions placed during the previous tick are handled before the connection loop.
        // Clients are resynced only when something was restored.
        if (restorePlacedConnections(level)) {
            syncClients(level);
        }
        for (Iterator<CvJointNetworkSavedData.Connection> iterator = data.connections().iterator(); iterator.hasNext();) {
            CvJointNetworkSavedData.Connection connection = iterator.next();
            // Both chunks must be loaded before the endpoint lookups below. Otherwise the
            // connection is skipped but kept.
            if (!level.hasChunkAt(connection.a().pos()) || !level.hasChunkAt(connection.b().pos())) {
                continue;
            }

            KineticBlockEntity first = getValidEndpoint(level, connection.a());
            KineticBlockEntity second = getValidEndpoint(level, connection.b());

            // A connection whose endpoints no longer resolve is kept, so it resumes once a kinetic
            // block with a matching shaft is back.
            if (first == null || second == null) {
                continue;
            }

            // This runs on every tick that both endpoints resolve, before speeds are synced.
            CvJointBlockEntityData.storeConnection(level, connection);
            syncConnection(level, connection, first, second, linkDrives);
            // Both directions are set because the renderer draws only from one of the two joints.
            updateVisualLink(level, connection.a(), connection.b());
            updateVisualLink(level, connection.b(), connection.a());
        }
    }

    /**
     * Restores persisted connections from the block entities of a loaded chunk and syncs
     * clients if anything changed.
     */
    public static void onChunkLoad(ChunkEvent.Load event) {
        // Chunks that are not LevelChunks, such as those still generating, are ignored.
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getChunk() instanceof LevelChunk chunk)) {
            return;
        }

        if (CvJointBlockEntityData.restoreConnections(level, chunk)) {
            syncClients(level);
        }
    }

    /**
     * Captures placed blocks so the next server tick can restore any connection data stored in
     * those block entities.
     */
    public static void onEntityPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        // The position is copied as immutable because the set keeps it across the tick and hashes
        // it.
        PLACED_BLOCKS.computeIfAbsent(level, unused -> new HashSet<>()).add(event.getPos().immutable());
    }

    /**
     * Right-clicking with shears deletes every persisted link touching the clicked face and
     * cancels the interaction.
     */
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Only server levels with shears in the used hand are handled. Any other item falls
        // through untouched.
        if (!(event.getLevel() instanceof ServerLevel level) || !event.getItemStack().is(Items.SHEARS)) {
            return;
        }

        // Only links saved with exactly this position and clicked face match.
        CvJointNetworkSavedData.Endpoint endpoint =
            new CvJointNetworkSavedData.Endpoint(event.getPos().immutable(), event.getFace());
        CvJointNetworkSavedData data = CvJointNetworkSavedData.get(level);
        List<CvJointNetworkSavedData.Connection> removed = data.removeConnectionsTouching(endpoint);
        // If nothing was linked here, the event is not cancelled, so the shears behave as usual.
        if (removed.isEmpty()) {
            return;
        }

        for (CvJointNetworkSavedData.Connection connection : removed) {
            CvJointBlockEntityData.removeConnection(level, connection);
            Map<CvJointNetworkSavedData.Connection, LinkDrive> linkDrives = LINK_DRIVES.get(level);
            if (linkDrives != null) {
                linkDrives.remove(connection);
            }
            // An endpoint is stopped only when its source is the other endpoint's position. This
            // way a block driven by something else keeps running.
            clearEndpointIfLinked(level, connection.a(), connection.b());
            clearEndpointIfLinked(level, connection.b(), connection.a());
            clearVisualLink(level, connection.a());
            clearVisualLink(level, connection.b());
        }

        syncClients(level);
        // Cancelling with SUCCESS keeps the shears' normal use from also running on this block.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    /**
     * Sends the current persisted endpoint list to a newly joined player.
     */
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !(player.level() instanceof ServerLevel level)) {
            return;
        }

        // Only the endpoints of the player's current level are sent, once at login.
        PacketDistributor.sendToPlayer(player,
            new CvJointNetworkPayload(CvJointNetworkSavedData.get(level).endpoints()));
    }

    /**
     * Pushes the full endpoint set to every player in the dimension.
     */
    public static void syncClients(ServerLevel level) {
        // The whole list is sent each time, two entries per connection. No changes are sent on
        // their own.
        PacketDistributor.sendToPlayersInDimension(level,
            new CvJointNetworkPayload(CvJointNetworkSavedData.get(level).endpoints()));
    }

    /**
     * Reports whether a saved endpoint still resolves to a kinetic block in the current level.
     */
    static boolean isValidEndpoint(ServerLevel level, CvJointNetworkSavedData.Endpoint endpoint) {
        return getValidEndpoint(level, endpoint) != null;
    }

    /**
     * Restores stored connections for the blocks placed since the last tick and reports whether
     * anything was restored.
     */
    private static boolean restorePlacedConnections(ServerLevel level) {
        // Removing the set takes it and clears it in one step, so each placement is processed
        // once.
        Set<BlockPos> placedBlocks = PLACED_BLOCKS.remove(level);
        if (placedBlocks == null || placedBlocks.isEmpty()) {
            return false;
        }

        boolean restored = false;
        for (BlockPos pos : placedBlocks) {
            // The non-short-circuit |= makes every position get restored even after one has
            // reported true.
            restored |= CvJointBlockEntityData.restoreConnectionsAt(level, pos);
        }
        return restored;
    }

    /**
     * Resolves a stored endpoint to a kinetic block entity with a shaft on the relevant face. We
     * first look directly at the saved block, then at the adjacent block the face points to.
     */
    private static KineticBlockEntity getValidEndpoint(ServerLevel level, CvJointNetworkSavedData.Endpoint endpoint) {
        // For example, an endpoint at (0,0,0) facing EAST first checks (0,0,0), then (1,0,0) with
        // a shaft towards WEST.
        KineticBlockEntity direct = getKineticAt(level, endpoint.pos(), endpoint.face());
        if (direct != null) {
            return direct;
        }

        BlockPos adjacentPos = endpoint.pos().relative(endpoint.face());
        // A neighbour in an unloaded chunk is not resolved, so ticking never loads it.
        if (!level.hasChunkAt(adjacentPos)) {
            return null;
        }
        return getKineticAt(level, adjacentPos, endpoint.face().getOpposite());
    }

    /**
     * Returns a kinetic block entity for a position and facing, but only if an IRotate block there
     * also reports a shaft towards that face.
     */
    private static KineticBlockEntity getKineticAt(ServerLevel level, BlockPos pos, Direction face) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (!(blockEntity instanceof KineticBlockEntity kinetic)) {
            return null;
        }

        BlockState state = level.getBlockState(pos);
        // Blocks that are not IRotate pass without a shaft check.
        if (state.getBlock() instanceof IRotate rotate && !rotate.hasShaftTowards(level, pos, state, face)) {
            return null;
        }

        return kinetic;
    }

    /**
     * Synchronizes the speed of two linked kinetic components. The side with real input drives
     * the other one-way, and the drive is remembered until the driver loses its input.
     */
    private static void syncConnection(
        ServerLevel level,
        CvJointNetworkSavedData.Connection connection,
        KineticBlockEntity first,
        KineticBlockEntity second,
        Map<CvJointNetworkSavedData.Connection, LinkDrive> linkDrives
    ) {
        // An existing drive wins. While its driver keeps its own input, speed flows only driver to
        // receiver, even if the receiver is now faster.
        LinkDrive previousDrive = linkDrives.get(connection);
        if (previousDrive != null) {
            // The stored positions may be the adjacent blocks, not the endpoint positions. This
            // overload does no shaft check.
            KineticBlockEntity driver = getKineticAt(level, previousDrive.source());
            KineticBlockEntity receiver = getKineticAt(level, previousDrive.receiver());

            // A driver that is itself the receiver of any drive has no input here, so its drive is
            // released.
            if (driver != null && receiver != null && hasMechanicalInput(driver, linkDrives)) {
                receiveLinkedSpeed(receiver, driver, driver.getSpeed());
                return;
            }

            // The driver lost its input: release the receiver if this link is still its source.
            if (receiver != null && receiver.hasSource() && previousDrive.source().equals(receiver.source)) {
                clearLinkedSpeed(receiver);
            }

            // The drive is dropped and a new direction is chosen on the next tick, not this one.
            linkDrives.remove(connection);
            return;
        }

        float speedA = first.getSpeed();
        float speedB = second.getSpeed();
        // A side whose source is the other side is not counted as input. Otherwise a receiver
        // would look driven and push its speed back.
        boolean aHasInput = hasMechanicalInput(first, linkDrives) && !isSourcedDirectlyBy(first, second);
        boolean bHasInput = hasMechanicalInput(second, linkDrives) && !isSourcedDirectlyBy(second, first);

        // With no input on either side, a side is stopped and its source removed only if this link
        // drives it, so a block that another link drives keeps turning.
        if (!aHasInput && !bHasInput) {
            if (isSourcedDirectlyBy(first, second)) {
                clearLinkedSpeed(first);
            }
            if (isSourcedDirectlyBy(second, first)) {
                clearLinkedSpeed(second);
            }
            return;
        }

        // Speeds already within epsilon record no drive and change nothing.
        if (Math.abs(speedA - speedB) <= SPEED_EPSILON) {
            return;
        }

        // When both have input, the larger absolute speed drives, and a tie favours a. For
        // example, a=16 and b=-32 makes b drive, and a is set to -32, keeping the sign.
        if (aHasInput && (!bHasInput || Math.abs(speedA) >= Math.abs(speedB))) {
            receiveLinkedSpeed(second, first, speedA);
            // The drive records the resolved block positions, which may be adjacent to the saved
            // endpoints.
            linkDrives.put(connection, new LinkDrive(first.getBlockPos(), second.getBlockPos()));
            return;
        }

        if (bHasInput) {
            receiveLinkedSpeed(first, second, speedB);
            linkDrives.put(connection, new LinkDrive(second.getBlockPos(), first.getBlockPos()));
        }
    }

    /**
     * Detects whether a kinetic block is currently turning on its own, excluding blocks that
     * receive their speed through any link drive.
     */
    private static boolean hasMechanicalInput(
        KineticBlockEntity kinetic,
        Map<CvJointNetworkSavedData.Connection, LinkDrive> linkDrives
    ) {
        // A still block never counts as having input.
        if (Math.abs(kinetic.getSpeed()) <= SPEED_EPSILON) {
            return false;
        }

        // This scans every drive in the level on each call.
        for (LinkDrive linkDrive : linkDrives.values()) {
            if (linkDrive.receiver().equals(kinetic.getBlockPos())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Prevents feedback loops when one side is just being propagated from the other.
     */
    private static boolean isSourcedDirectlyBy(KineticBlockEntity kinetic, KineticBlockEntity candidateSource) {
        return kinetic.hasSource() && kinetic.source != null && kinetic.source.equals(candidateSource.getBlockPos());
    }

    /**
     * Unlike the three-argument overload, this checks for no shaft.
     */
    private static KineticBlockEntity getKineticAt(ServerLevel level, BlockPos pos) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        return blockEntity instanceof KineticBlockEntity kinetic ? kinetic : null;
    }

    /**
     * Applies the source's speed to the target, marks the source and reattaches the target to the
     * kinetic network. A near-zero speed clears the target instead.
     */
    private static void receiveLinkedSpeed(KineticBlockEntity target, KineticBlockEntity source, float speed) {
        // A near-zero speed clears the target rather than setting a tiny speed.
        if (Math.abs(speed) <= SPEED_EPSILON) {
            clearLinkedSpeed(target);
            return;
        }

        target.setSpeed(speed);
        target.setSource(source.getBlockPos());
        target.setChanged();
        target.sendData();
        // Detaching and then reattaching makes the target rejoin the kinetic network with its new
        // speed and source.
        target.detachKinetics();
        target.attachKinetics();
    }

    /**
     * Stops the kinetic and removes its source, unless it is already still and has no source.
     */
    private static void clearLinkedSpeed(KineticBlockEntity target) {
        // This early return spares idle endpoints a data resend and network reattach on every tick
        // where neither side has input.
        if (Math.abs(target.getSpeed()) <= SPEED_EPSILON && !target.hasSource()) {
            return;
        }

        target.setSpeed(0.0f);
        target.removeSource();
        target.setChanged();
        target.sendData();
        target.detachKinetics();
        target.attachKinetics();
    }

    /**
     * Clears the kinetic an endpoint resolves to if its source is the other endpoint of the link,
     * at its saved position or the block its face points at, so it does not keep spinning at its
     * last speed after the link is gone.
     */
    private static void clearEndpointIfLinked(ServerLevel level, CvJointNetworkSavedData.Endpoint endpoint, CvJointNetworkSavedData.Endpoint otherEndpoint) {
        KineticBlockEntity kinetic = getValidEndpoint(level, endpoint);
        if (kinetic == null) {
            return;
        }

        BlockPos otherAdjacent = otherEndpoint.pos().relative(otherEndpoint.face());
        if (kinetic.hasSource() && kinetic.source != null && (kinetic.source.equals(otherEndpoint.pos()) || kinetic.source.equals(otherAdjacent))) {
            clearLinkedSpeed(kinetic);
        }
    }

    private static void updateVisualLink(ServerLevel level, CvJointNetworkSavedData.Endpoint endpoint, CvJointNetworkSavedData.Endpoint otherEndpoint) {
        BlockEntity blockEntity = level.getBlockEntity(endpoint.pos());
        if (blockEntity instanceof CvJointBlockEntity cvJoint) {
            cvJoint.setConnectedTo(otherEndpoint.pos());
        }
    }

    private static void clearVisualLink(ServerLevel level, CvJointNetworkSavedData.Endpoint endpoint) {
        BlockEntity blockEntity = level.getBlockEntity(endpoint.pos());
        if (blockEntity instanceof CvJointBlockEntity cvJoint) {
            cvJoint.clearConnection();
        }
    }

    /**
     * Positions of the kinetic block giving speed and the one receiving it.
     */
    private record LinkDrive(BlockPos source, BlockPos receiver) {
    }
}
