/*
 * Drives wireless fluid links on the server and keeps clients informed. Each level tick first
 * restores connections for blocks placed since the previous tick, using positions gathered by
 * onEntityPlace. It then handles each saved connection whose two chunks are loaded and whose two
 * faces expose fluid handlers: it moves one batch of fluid and refreshes the block entity records
 * and visual links. Shears on a linked face cut its connections. Connection changes and logins
 * push the endpoint list to players, and capability caches at a face and its neighbour are
 * invalidated whenever a link appears or disappears.
 */
package com.sollatra.mod.pipeline;

import com.sollatra.mod.pipeline.WirelessPipelineNetworkSavedData.Endpoint;

import java.util.HashSet;
import java.util.Iterator;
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
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.network.PacketDistributor;

public class WirelessPipelineNetworkEvents {
    /**
     * Cap on what one connection moves per tick: transferOneWay drains at most this much, from a
     * single tank and in one direction.
     */
    private static final int TRANSFER_PER_TICK = 250;
    /**
     * Positions placed by entities, kept per server level until that level's next tick; weak keys
     * let a level that is no longer referenced drop out of the map.
     */
    private static final Map<ServerLevel, Set<BlockPos>> PLACED_BLOCKS = new WeakHashMap<>();

    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        WirelessPipelineNetworkSavedData data = WirelessPipelineNetworkSavedData.get(level);
        if (restorePlacedConnections(level)) {
            syncClients(level);
        }

        // Walks the live saved list. A connection whose chunks are unloaded or whose ends lack a
        // handler is skipped for this tick but kept.
        Iterator<WirelessPipelineNetworkSavedData.Connection> iterator = data.connections().iterator();
        while (iterator.hasNext()) {
            WirelessPipelineNetworkSavedData.Connection connection = iterator.next();
            if (!level.hasChunkAt(connection.a().pos()) || !level.hasChunkAt(connection.b().pos())) {
                continue;
            }

            IFluidHandler a = getValidEndpoint(level, connection.a());
            IFluidHandler b = getValidEndpoint(level, connection.b());
            if (a == null || b == null) {
                continue;
            }

            transferFluids(a, b);
            // Re-recorded on every tick a link is active, and both block entities are pointed at
            // each other so the renderer can draw the wire.
            WirelessPipelineBlockEntityData.storeConnection(level, connection);
            updateVisualLink(level, connection.a(), connection.b());
            updateVisualLink(level, connection.b(), connection.a());
        }
    }

    public static void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getChunk() instanceof LevelChunk chunk)) {
            return;
        }

        // Connections recorded in the chunk's block entity data are restored into the network, and
        // clients resync only if something changed.
        if (WirelessPipelineBlockEntityData.restoreConnections(level, chunk)) {
            syncClients(level);
        }
    }

    public static void onEntityPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Positions are only collected here; restoring waits for the level tick, which consumes
        // the whole set at once.
        PLACED_BLOCKS.computeIfAbsent(level, ignored -> new HashSet<>()).add(event.getPos().immutable());
    }

    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !event.getItemStack().is(Items.SHEARS)) {
            return;
        }

        Endpoint endpoint = new Endpoint(event.getPos().immutable(), event.getFace());
        WirelessPipelineNetworkSavedData data = WirelessPipelineNetworkSavedData.get(level);
        // Matches the exact face, so shears used on another face of the same block remove nothing.
        List<WirelessPipelineNetworkSavedData.Connection> removed = data.removeConnectionsTouching(endpoint);
        if (removed.isEmpty()) {
            return;
        }

        for (WirelessPipelineNetworkSavedData.Connection connection : removed) {
            WirelessPipelineBlockEntityData.removeConnection(level, connection);
            clearVisualLink(level, connection.a());
            clearVisualLink(level, connection.b());
            invalidateEndpoint(level, connection.a());
            invalidateEndpoint(level, connection.b());
        }
        syncClients(level);
        // Cancelled only when a link was cut, so shears keep their normal use everywhere else.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && player.level() instanceof ServerLevel level) {
            // The joining player alone gets the full endpoint list of its current level;
            // syncClients sends the same list to every player in the dimension.
            PacketDistributor.sendToPlayer(player, new WirelessPipelineNetworkPayload(WirelessPipelineNetworkSavedData.get(level).endpoints()));
        }
    }

    public static void syncClients(ServerLevel level) {
        PacketDistributor.sendToPlayersInDimension(level, new WirelessPipelineNetworkPayload(WirelessPipelineNetworkSavedData.get(level).endpoints()));
    }

    static boolean isValidEndpoint(ServerLevel level, Endpoint endpoint) {
        return getValidEndpoint(level, endpoint) != null;
    }

    public static WirelessPipelineNetworkSavedData.Connection findConnection(ServerLevel level, Endpoint endpoint) {
        for (WirelessPipelineNetworkSavedData.Connection connection : WirelessPipelineNetworkSavedData.get(level).connections()) {
            // Returns the first connection that has this face at either end, or null if none does.
            if (connection.a().equals(endpoint) || connection.b().equals(endpoint)) {
                return connection;
            }
        }
        return null;
    }

    private static boolean restorePlacedConnections(ServerLevel level) {
        // Removing the set means each recorded position is processed once.
        Set<BlockPos> positions = PLACED_BLOCKS.remove(level);
        if (positions == null || positions.isEmpty()) {
            return false;
        }

        boolean changed = false;
        for (BlockPos pos : positions) {
            changed |= WirelessPipelineBlockEntityData.restoreConnectionsAt(level, pos);
        }
        return changed;
    }

    private static IFluidHandler getValidEndpoint(ServerLevel level, Endpoint endpoint) {
        // The clicked face, or the block it points at, looked up past the mod's own proxy there:
        // the proxy would hand back the far end's handler in place of this end's.
        return WirelessPipelineFluidProxy.getExternalHandler(level, endpoint);
    }

    private static void updateVisualLink(ServerLevel level, Endpoint endpoint, Endpoint otherEndpoint) {
        if (level.getBlockEntity(endpoint.pos()) instanceof WirelessPipelineBlockEntity be) {
            be.setConnectedTo(otherEndpoint.pos());
        }
    }

    private static void clearVisualLink(ServerLevel level, Endpoint endpoint) {
        if (level.getBlockEntity(endpoint.pos()) instanceof WirelessPipelineBlockEntity be) {
            be.clearConnection();
        }
    }

    static void invalidateEndpoint(ServerLevel level, Endpoint endpoint) {
        // Both the endpoint block and the block its face points at are refreshed, since the
        // handler for a face can come from either.
        level.invalidateCapabilities(endpoint.pos());
        level.invalidateCapabilities(endpoint.pos().relative(endpoint.face()));
    }

    // Moves fluid from a to b; only if nothing moved, tries b to a
    private static void transferFluids(IFluidHandler a, IFluidHandler b) {
        if (!transferOneWay(a, b)) {
            transferOneWay(b, a);
        }
    }

    /**
     * Tries the tanks in order and stops after the first one that moves anything. For example, a
     * tank holds 1000 mB and the simulated drain gives 250. The target simulates accepting 100, so
     * exactly 100 are drained and filled.
     */
    private static boolean transferOneWay(IFluidHandler from, IFluidHandler to) {
        for (int tank = 0; tank < from.getTanks(); tank++) {
            FluidStack available = from.getFluidInTank(tank);
            if (available.isEmpty()) {
                continue;
            }

            // Simulating the drain first finds out what the source would really give up before the
            // target is asked.
            FluidStack simulatedDrain = from.drain(available.copyWithAmount(TRANSFER_PER_TICK), IFluidHandler.FluidAction.SIMULATE);
            if (simulatedDrain.isEmpty()) {
                continue;
            }

            int accepted = to.fill(simulatedDrain, IFluidHandler.FluidAction.SIMULATE);
            if (accepted <= 0) {
                continue;
            }

            // Draining only the accepted amount keeps fluid from leaving the source without a
            // place to go.
            FluidStack drained = from.drain(simulatedDrain.copyWithAmount(accepted), IFluidHandler.FluidAction.EXECUTE);
            if (!drained.isEmpty()) {
                to.fill(drained, IFluidHandler.FluidAction.EXECUTE);
                return true;
            }
        }
        return false;
    }
}
