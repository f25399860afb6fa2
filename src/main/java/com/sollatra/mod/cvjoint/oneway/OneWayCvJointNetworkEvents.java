/*
 * Runs the one-way links on the server through NeoForge event handlers. Each level tick prunes
 * drive records for links that no longer exist and restores links stored at blocks placed since
 * the last tick. Then, for every link whose ends are both loaded and resolvable, it copies the
 * speed of end a onto end b and keeps the active drive as a LinkDrive record. Chunk loads and
 * block placements rebuild links from block entity data, and shears on a linked face remove every
 * link touching it. Each change to the link set pushes the full endpoint list to players in the
 * dimension.
 */
package com.sollatra.mod.cvjoint.oneway;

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

public class OneWayCvJointNetworkEvents
{
    /**
     * Speeds with an absolute value at or below this count as stopped; for example, 0.0005 is
     * treated as no input.
     */
    private static final float SPEED_EPSILON = 0.001F;

    /**
     * Positions placed in each level since the last tick, drained by restorePlacedConnections;
     * weak keys let an unloaded level be collected.
     */
    private static final Map<ServerLevel, Set<BlockPos>> PLACED_BLOCKS = new WeakHashMap<>();
    /**
     * For each level, the drive each link currently applies; an entry marks its receiver as driven
     * by that link.
     */
    private static final Map<ServerLevel, Map<OneWayCvJointNetworkSavedData.Connection, LinkDrive>> LINK_DRIVES = new WeakHashMap<>();

    public static void onLevelTick(LevelTickEvent.Post event)
    {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        OneWayCvJointNetworkSavedData data = OneWayCvJointNetworkSavedData.get(level);
        Map<OneWayCvJointNetworkSavedData.Connection, LinkDrive> linkDrives = LINK_DRIVES.computeIfAbsent(level, ignored -> new WeakHashMap<>());
        // Drops drive records for links removed from the saved data; the key set is a view, so
        // retainAll edits the map itself.
        linkDrives.keySet().retainAll(new HashSet<>(data.connections()));

        if (restorePlacedConnections(level)) {
            syncClients(level);
        }

        Iterator<OneWayCvJointNetworkSavedData.Connection> iterator = data.connections().iterator();
        while (iterator.hasNext()) {
            OneWayCvJointNetworkSavedData.Connection connection = iterator.next();
            // Links with an end in an unloaded chunk are left alone this tick.
            if (!level.hasChunkAt(connection.a().pos()) || !level.hasChunkAt(connection.b().pos())) {
                continue;
            }

            KineticBlockEntity first = getValidEndpoint(level, connection.a());
            KineticBlockEntity second = getValidEndpoint(level, connection.b());
            if (first == null || second == null) {
                continue;
            }

            // Rewrites the block entity entries each tick; storeEndpoint skips entries that
            // already exist.
            OneWayCvJointBlockEntityData.storeConnection(level, connection);
            syncConnection(level, connection, first, second, linkDrives);
        }
    }

    public static void onChunkLoad(ChunkEvent.Load event)
    {
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getChunk() instanceof LevelChunk chunk)) {
            return;
        }

        if (OneWayCvJointBlockEntityData.restoreConnections(level, chunk)) {
            syncClients(level);
        }
    }

    /**
     * Restoration waits for the next server level tick, which reads the stored links at each
     * recorded position.
     */
    public static void onEntityPlace(BlockEvent.EntityPlaceEvent event)
    {
        if (event.getLevel() instanceof ServerLevel level) {
            PLACED_BLOCKS.computeIfAbsent(level, ignored -> new HashSet<>()).add(event.getPos().immutable());
        }
    }

    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event)
    {
        if (!(event.getLevel() instanceof ServerLevel level) || !event.getItemStack().is(Items.SHEARS)) {
            return;
        }

        OneWayCvJointNetworkSavedData.Endpoint endpoint = new OneWayCvJointNetworkSavedData.Endpoint(event.getPos().immutable(), event.getFace());
        OneWayCvJointNetworkSavedData data = OneWayCvJointNetworkSavedData.get(level);
        List<OneWayCvJointNetworkSavedData.Connection> removed = data.removeConnectionsTouching(endpoint);
        if (removed.isEmpty()) {
            return;
        }

        for (OneWayCvJointNetworkSavedData.Connection connection : removed) {
            OneWayCvJointBlockEntityData.removeConnection(level, connection);

            Map<OneWayCvJointNetworkSavedData.Connection, LinkDrive> linkDrives = LINK_DRIVES.get(level);
            if (linkDrives != null) {
                linkDrives.remove(connection);
            }

            // Stops end b if its speed still comes from end a, so it does not keep spinning after
            // the cut.
            clearEndpointIfLinked(level, connection.b(), connection.a());
        }

        syncClients(level);
        // Cancelling keeps the shears' normal use from also running on this click.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event)
    {
        if (event.getEntity() instanceof ServerPlayer player && player.level() instanceof ServerLevel level) {
            PacketDistributor.sendToPlayer(player, new OneWayCvJointNetworkPayload(OneWayCvJointNetworkSavedData.get(level).endpoints()));
        }
    }

    public static void syncClients(ServerLevel level)
    {
        PacketDistributor.sendToPlayersInDimension(level, new OneWayCvJointNetworkPayload(OneWayCvJointNetworkSavedData.get(level).endpoints()));
    }

    static boolean isValidEndpoint(ServerLevel level, OneWayCvJointNetworkSavedData.Endpoint endpoint)
    {
        return getValidEndpoint(level, endpoint) != null;
    }

    private static boolean restorePlacedConnections(ServerLevel level)
    {
        // remove takes the whole set, so each placement is processed once and later placements
        // start a new set.
        Set<BlockPos> positions = PLACED_BLOCKS.remove(level);
        if (positions == null || positions.isEmpty()) {
            return false;
        }

        boolean changed = false;
        for (BlockPos pos : positions) {
            changed |= OneWayCvJointBlockEntityData.restoreConnectionsAt(level, pos);
        }
        return changed;
    }

    /**
     * Tries the endpoint's own block with a shaft toward the face, then the neighbour the face
     * points at with a shaft toward the opposite face; for example, clicking the top of (0,64,0)
     * falls back to (0,65,0) facing down.
     */
    private static KineticBlockEntity getValidEndpoint(ServerLevel level, OneWayCvJointNetworkSavedData.Endpoint endpoint)
    {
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

    private static KineticBlockEntity getKineticAt(ServerLevel level, BlockPos pos, Direction face)
    {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (!(blockEntity instanceof KineticBlockEntity kinetic)) {
            return null;
        }

        BlockState state = level.getBlockState(pos);
        // Block entities whose block is not an IRotate are accepted without the shaft check.
        if (state.getBlock() instanceof IRotate rotate && !rotate.hasShaftTowards(level, pos, state, face)) {
            return null;
        }

        return kinetic;
    }

    /**
     * Looks up a drive's stored position without a shaft check.
     */
    private static KineticBlockEntity getKineticAt(ServerLevel level, BlockPos pos)
    {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        return blockEntity instanceof KineticBlockEntity kinetic ? kinetic : null;
    }

    /**
     * Keeps an existing drive running from its stored positions, or ends it once its source loses
     * input or either block is gone; with no drive yet, it starts one from a to b when a has real
     * input.
     */
    private static void syncConnection(ServerLevel level, OneWayCvJointNetworkSavedData.Connection connection, KineticBlockEntity source, KineticBlockEntity receiver, Map<OneWayCvJointNetworkSavedData.Connection, LinkDrive> linkDrives)
    {
        LinkDrive previousDrive = linkDrives.get(connection);

        if (previousDrive != null) {
            KineticBlockEntity currentSource = getKineticAt(level, previousDrive.source());
            KineticBlockEntity currentReceiver = getKineticAt(level, previousDrive.receiver());

            // The stored positions are used rather than source and receiver, which may have
            // resolved to different blocks this tick.
            if (currentSource != null && currentReceiver != null && hasMechanicalInput(currentSource, linkDrives)) {
                receiveLinkedSpeed(currentReceiver, currentSource, currentSource.getSpeed());
                return;
            }

            // The receiver is stopped only if its source is still the recorded one, so speed from
            // some other source is left intact.
            if (currentReceiver != null && currentReceiver.hasSource() && previousDrive.source().equals(currentReceiver.source)) {
                clearLinkedSpeed(currentReceiver);
            }

            linkDrives.remove(connection);
            return;
        }

        // With no input at a, end b is stopped if its speed came from a.
        if (!hasMechanicalInput(source, linkDrives)) {
            clearEndpointIfLinked(level, connection.b(), connection.a());
            return;
        }

        // Nothing to do when the source is itself sourced from the receiver's position, which
        // would feed the receiver's own speed back to it.
        if (isSourcedDirectlyBy(source, receiver)) {
            return;
        }

        receiveLinkedSpeed(receiver, source, source.getSpeed());
        linkDrives.put(connection, new LinkDrive(source.getBlockPos(), receiver.getBlockPos()));
    }

    /**
     * Input counts only as a speed above the threshold at a block that no drive lists as its
     * receiver, so a receiver's copied speed never drives another link.
     */
    private static boolean hasMechanicalInput(KineticBlockEntity kinetic, Map<OneWayCvJointNetworkSavedData.Connection, LinkDrive> linkDrives)
    {
        if (Math.abs(kinetic.getSpeed()) <= SPEED_EPSILON) {
            return false;
        }

        for (LinkDrive drive : linkDrives.values()) {
            if (drive.receiver().equals(kinetic.getBlockPos())) {
                return false;
            }
        }

        return true;
    }

    private static boolean isSourcedDirectlyBy(KineticBlockEntity receiver, KineticBlockEntity possibleSource)
    {
        return receiver.hasSource() && receiver.source != null && receiver.source.equals(possibleSource.getBlockPos());
    }

    /**
     * After setting speed and source, the block is detached and reattached so the kinetic network
     * picks up the change; a stopped speed clears instead.
     */
    private static void receiveLinkedSpeed(KineticBlockEntity receiver, KineticBlockEntity source, float speed)
    {
        if (Math.abs(speed) <= SPEED_EPSILON) {
            clearLinkedSpeed(receiver);
            return;
        }

        receiver.setSpeed(speed);
        receiver.setSource(source.getBlockPos());
        receiver.setChanged();
        receiver.sendData();
        receiver.detachKinetics();
        receiver.attachKinetics();
    }

    private static void clearLinkedSpeed(KineticBlockEntity kinetic)
    {
        // Returns early when the block is already stopped and has no source, so repeated calls
        // each tick cause no detach and reattach.
        if (Math.abs(kinetic.getSpeed()) <= SPEED_EPSILON && !kinetic.hasSource()) {
            return;
        }

        kinetic.setSpeed(0.0F);
        kinetic.removeSource();
        kinetic.setChanged();
        kinetic.sendData();
        kinetic.detachKinetics();
        kinetic.attachKinetics();
    }

    private static void clearEndpointIfLinked(ServerLevel level, OneWayCvJointNetworkSavedData.Endpoint endpoint, OneWayCvJointNetworkSavedData.Endpoint otherEndpoint)
    {
        // The source may be the other endpoint's saved position or the block its face points at.
        KineticBlockEntity kinetic = getValidEndpoint(level, endpoint);
        BlockPos otherAdjacent = otherEndpoint.pos().relative(otherEndpoint.face());
        if (kinetic != null && kinetic.hasSource() && kinetic.source != null && (kinetic.source.equals(otherEndpoint.pos()) || kinetic.source.equals(otherAdjacent))) {
            clearLinkedSpeed(kinetic);
        }
    }

    /**
     * Block positions of the driving and driven kinetic block entities, as resolved when the drive
     * started.
     */
    private record LinkDrive(BlockPos source, BlockPos receiver) {
    }
}
