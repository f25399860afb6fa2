/*
 * Server-side event handlers that run the wireless fluid links and keep them in step with the
 * world. Each level tick first restores links kept in blocks placed since the previous tick. It
 * then moves fluid from end a to end b for each stored connection whose two ends are in loaded
 * chunks. Chunk loads restore links kept in that chunk's blocks, and right-clicking an endpoint
 * with shears removes every link touching that exact face. Logins and changes send the flat
 * endpoint list to clients, and placements are only queued, to be handled on the next tick.
 */
package com.sollatra.mod.pump;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.network.PacketDistributor;

public class WirelessCablePumpNetworkEvents {
    /**
     * Upper bound on the fluid amount asked of one connection per tick.
     */
    private static final int TRANSFER_PER_TICK = 1000;
    /**
     * Placements queued per level until the next tick of that level; the weak keys let an unloaded
     * level be dropped without explicit cleanup.
     */
    private static final Map<ServerLevel, Set<BlockPos>> PLACED_BLOCKS = new WeakHashMap<>();

    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        WirelessCablePumpNetworkSavedData data = WirelessCablePumpNetworkSavedData.get(level);
        // Links stored in blocks placed since the last tick are restored, and clients resynced
        // when any came back.
        if (restorePlacedConnections(level)) {
            syncClients(level);
        }
        for (var iterator = data.connections().iterator(); iterator.hasNext();) {
            WirelessCablePumpNetworkSavedData.Connection connection = iterator.next();
            // Both ends must sit in loaded chunks, so a tick never loads a chunk just to move
            // fluid.
            if (!level.hasChunkAt(connection.a().pos()) || !level.hasChunkAt(connection.b().pos())) {
                continue;
            }

            // Flow is one-way: end a, the first face clicked with the item, is always the source
            // and end b the target.
            IFluidHandler from = getValidEndpoint(level, connection.a());
            IFluidHandler to = getValidEndpoint(level, connection.b());
            if (from == null || to == null) {
                continue;
            }

            transferFluids(from, to);
        }
    }

    public static void onChunkLoad(ChunkEvent.Load event) {
        if (event.getLevel() instanceof ServerLevel level && event.getChunk() instanceof LevelChunk chunk) {
            if (restoreConnections(level, chunk)) {
                syncClients(level);
            }
        }
    }

    public static void onEntityPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Only the position is recorded; the restore runs on the next tick, once placement has
        // finished.
        PLACED_BLOCKS.computeIfAbsent(level, ignored -> new HashSet<>()).add(event.getPos().immutable());
    }

    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Only shears in hand on the server side unlink; other items pass through untouched.
        if (!(event.getLevel() instanceof ServerLevel level) || !event.getItemStack().is(Items.SHEARS)) {
            return;
        }

        WirelessCablePumpNetworkSavedData.Endpoint endpoint = new WirelessCablePumpNetworkSavedData.Endpoint(event.getPos().immutable(), event.getFace());
        WirelessCablePumpNetworkSavedData data = WirelessCablePumpNetworkSavedData.get(level);
        // Matches position and face exactly, so shearing another face of the same block removes
        // nothing.
        List<WirelessCablePumpNetworkSavedData.Connection> removed = data.removeConnectionsTouching(endpoint);
        if (removed.isEmpty()) {
            return;
        }

        for (WirelessCablePumpNetworkSavedData.Connection connection : removed) {
            WirelessCablePumpBlockEntityData.removeConnection(level, connection);
        }
        syncClients(level);
        // Cancelling stops the shears' normal use once a link has been cut; with nothing removed
        // the click goes on as usual.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && player.level() instanceof ServerLevel level) {
            PacketDistributor.sendToPlayer(player, new WirelessCablePumpNetworkPayload(WirelessCablePumpNetworkSavedData.get(level).endpoints()));
        }
    }

    public static void syncClients(ServerLevel level) {
        PacketDistributor.sendToPlayersInDimension(level, new WirelessCablePumpNetworkPayload(WirelessCablePumpNetworkSavedData.get(level).endpoints()));
    }

    static boolean isValidEndpoint(ServerLevel level, WirelessCablePumpNetworkSavedData.Endpoint endpoint) {
        return getValidEndpoint(level, endpoint) != null;
    }

    private static boolean restorePlacedConnections(ServerLevel level) {
        // Removing the set both takes and clears the queue, so each placement is handled once.
        Set<BlockPos> positions = PLACED_BLOCKS.remove(level);
        if (positions == null || positions.isEmpty()) {
            return false;
        }

        boolean changed = false;
        for (BlockPos pos : positions) {
            // Uses |= rather than || so every position is restored even after one has already
            // succeeded.
            changed |= WirelessCablePumpBlockEntityData.restoreConnectionsAt(level, pos);
        }
        return changed;
    }

    private static boolean restoreConnections(ServerLevel level, LevelChunk chunk) {
        return WirelessCablePumpBlockEntityData.restoreConnections(level, chunk);
    }

    private static IFluidHandler getValidEndpoint(ServerLevel level, WirelessCablePumpNetworkSavedData.Endpoint endpoint) {
        // The clicked block itself is asked first, on the clicked face.
        IFluidHandler direct = level.getCapability(Capabilities.FluidHandler.BLOCK, endpoint.pos(), endpoint.face());
        if (direct != null) {
            return direct;
        }

        // Otherwise the block touching the clicked face is used: clicking the top face of (0, 64,
        // 0) looks at (0, 65, 0) through its bottom face.
        BlockPos adjacentPos = endpoint.pos().relative(endpoint.face());
        // A neighbour in an unloaded chunk finds nothing, so ticking never loads it.
        if (!level.hasChunkAt(adjacentPos)) {
            return null;
        }
        return level.getCapability(Capabilities.FluidHandler.BLOCK, adjacentPos, endpoint.face().getOpposite());
    }

    private static void transferFluids(IFluidHandler from, IFluidHandler to) {
        // Tanks are tried in order and at most one moves fluid per tick; tanks with nothing to
        // drain or no room at the target are skipped.
        for (int tank = 0; tank < from.getTanks(); tank++) {
            FluidStack available = from.getFluidInTank(tank);
            // Both sides are simulated first so the real drain takes only what the target will
            // accept and no fluid is lost.
            FluidStack simulatedDrain = from.drain(available.copyWithAmount(TRANSFER_PER_TICK), IFluidHandler.FluidAction.SIMULATE);
            if (simulatedDrain.isEmpty()) {
                continue;
            }

            int accepted = to.fill(simulatedDrain, IFluidHandler.FluidAction.SIMULATE);
            if (accepted <= 0) {
                continue;
            }

            // With 5000 in the tank, a simulated drain of 1000 and a target taking 600, exactly
            // 600 is drained and filled.
            FluidStack drained = from.drain(simulatedDrain.copyWithAmount(accepted), IFluidHandler.FluidAction.EXECUTE);
            if (!drained.isEmpty()) {
                to.fill(drained, IFluidHandler.FluidAction.EXECUTE);
            }
            // Returns once a real drain has been attempted, even if it came back empty.
            return;
        }
    }
}
