/*
 * Exercises two fluid links between block faces. The pipeline is a two-way link that moves fluid
 * each tick and offers the far end's fluid handler through the linked face; the pump is a one-way
 * link that pushes from its first end to its second. Each test starts a TestWorld with a tank at A
 * holding 1000 and an empty tank at B, three blocks apart with facing sides. Links are made by
 * tool clicks or world.link, then checked in the saved lists, the blocks' persistent data, the
 * client endpoint caches and the fluid amounts after ticks. Shears, saving, rebuilding from block
 * data and the pipeline block's renderer are covered as well.
 */
package com.sollatra.mod.pipeline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.sollatra.mod.TestWorld;
import com.sollatra.mod.pipeline.WirelessPipelineNetworkSavedData.Connection;
import com.sollatra.mod.pipeline.WirelessPipelineNetworkSavedData.Endpoint;
import com.sollatra.mod.pump.WirelessCablePumpClientNetworkCache;
import com.sollatra.mod.pump.WirelessCablePumpNetworkSavedData;
import com.sollatra.mod.registry.BlockEntityRegistry;
import com.sollatra.mod.registry.BlockRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import org.junit.jupiter.api.Test;

class FluidLinkTest {
    private static final BlockPos A = new BlockPos(0, 64, 0);
    private static final BlockPos B = new BlockPos(3, 64, 0);
    private static final Endpoint END_A = new Endpoint(A, Direction.EAST);
    private static final Endpoint END_B = new Endpoint(B, Direction.WEST);
    /**
     * A 100 mB batch of water used to probe the proxy handlers.
     */
    private static final FluidStack WATER = new FluidStack(Fluids.WATER, 100);

    private final TestWorld world = new TestWorld();
    /**
     * The second argument is the starting amount, not the capacity: B starts empty yet is filled
     * to 8000 later.
     */
    private final FluidTank a = world.tank(A, 1000);
    private final FluidTank b = world.tank(B, 0);

    private List<Connection> pipes() {
        return WirelessPipelineNetworkSavedData.get(world.level).connections();
    }

    private List<WirelessCablePumpNetworkSavedData.Connection> pumps() {
        return WirelessCablePumpNetworkSavedData.get(world.level).connections();
    }

    /**
     * Places a pipeline block facing the given way and returns its position, so the call can be
     * used inline.
     */
    private BlockPos pipelineBlock(BlockPos pos, Direction facing) {
        world.level.setBlockAndUpdate(pos, BlockRegistry.WIRELESS_PIPELINE.get().defaultBlockState().setValue(WirelessPipelineBlock.FACING, facing));
        return pos;
    }

    /**
     * Looks up the fluid handler the level offers at a block side; a null side asks without a
     * side.
     */
    private IFluidHandler lookup(BlockPos pos, Direction side) {
        return world.level.getCapability(Capabilities.FluidHandler.BLOCK, pos, side);
    }

    @Test
    void pipelineToolLinksTwoFacesIntoBlockDataAndInvalidatesTheirCapabilities() {
        List<BlockPos> invalidated = new ArrayList<>();
        // Listeners on A, on B and on the air blocks across each linked face count capability
        // invalidations.
        for (BlockPos pos : List.of(A, B, A.relative(Direction.EAST), B.relative(Direction.WEST))) {
            world.level.registerCapabilityListener(pos, () -> invalidated.add(pos));
        }
        ItemStack stack = world.hold(BlockRegistry.WIRELESS_PIPELINE_ITEM.get());
        world.use(A, Direction.EAST);
        // The repeated use of the held face is refused, so the stack still holds A and no pipe
        // exists yet.
        world.use(A, Direction.EAST);
        assertTrue(stack.hasFoil());
        assertEquals("Linking: use on a second face to connect", TestWorld.tooltipLine(stack).getString());
        assertEquals(ChatFormatting.GOLD.getColor(), TestWorld.tooltipLine(stack).getStyle().getColor().getValue());
        assertTrue(pipes().isEmpty());

        // Completing the link writes it to both blocks, to the saved list and to the client cache.
        // It also fires four invalidations across the watched positions.
        world.use(B, Direction.WEST);
        assertFalse(stack.hasFoil());
        assertEquals(List.of(new Connection(END_A, END_B)), pipes());
        assertTrue(world.level.getBlockEntity(A).getPersistentData().contains("WirelessPipelineLinks"));
        assertTrue(world.level.getBlockEntity(B).getPersistentData().contains("WirelessPipelineLinks"));
        assertEquals(4, invalidated.size());
        assertEquals(List.of(END_A, END_B), WirelessPipelineClientNetworkCache.endpoints());

        // Pipelines are unordered: the same pair, in either order, stays a single link.
        world.link("wirelesspipeline", A, Direction.EAST, B, Direction.WEST);
        world.link("wirelesspipeline", B, Direction.WEST, A, Direction.EAST);
        assertEquals(1, pipes().size());
    }

    @Test
    void pipelineMoves250ATickFromAAndBackOnlyWhenNothingGoesForward() {
        // One tick moves 250 from A's 1000 to B.
        world.link("wirelesspipeline", A, Direction.EAST, B, Direction.WEST);
        world.tick();
        assertEquals(750, a.getFluidAmount());
        assertEquals(250, b.getFluidAmount());

        // With A empty nothing goes forward, so the same per-tick amount flows back: B's 250
        // returns to A.
        a.drain(750, IFluidHandler.FluidAction.EXECUTE);
        world.tick();
        assertEquals(250, a.getFluidAmount());
        assertEquals(0, b.getFluidAmount());
    }

    @Test
    void aPipelineEndUsesTheHandlerAtOrAcrossItsFaceAndNeverItsOwnProxy() {
        // The pipeline block beside A links its face that looks onto A's tank.
        BlockPos beside = pipelineBlock(A.relative(Direction.EAST), Direction.EAST);
        // Going through the pipeline face moves the same 250 as linking A directly.
        world.link("wirelesspipeline", beside, Direction.WEST, B, Direction.WEST);
        world.tick();
        assertEquals(750, a.getFluidAmount());
        assertEquals(250, b.getFluidAmount());

        // Two linked faces across from each other with no handler behind them find nothing.
        BlockPos near = pipelineBlock(new BlockPos(0, 70, 0), Direction.EAST);
        BlockPos far = pipelineBlock(new BlockPos(1, 70, 0), Direction.WEST);
        // Neither linked face looks onto a tank, only onto the other pipeline block. The proxy at
        // near fills 0, so the lookup does not loop back through the link's own proxy.
        world.link("wirelesspipeline", near, Direction.EAST, far, Direction.WEST);
        world.tick();
        assertEquals(0, lookup(near, Direction.EAST).fill(WATER, IFluidHandler.FluidAction.EXECUTE));
    }

    @Test
    void pipelineMovesExactlyWhatTheTargetTakes() {
        world.link("wirelesspipeline", A, Direction.EAST, B, Direction.WEST);
        // B starts at 7900 of its 8000. One tick moves only the 100 it can take, so A drops from
        // 1000 to 900 rather than 750.
        b.fill(new FluidStack(Fluids.WATER, 7900), IFluidHandler.FluidAction.EXECUTE);
        world.tick();
        assertEquals(8000, b.getFluidAmount());
        assertEquals(900, a.getFluidAmount());
    }

    @Test
    void aLinkedFaceOffersTheFarEndsHandlerUntilTheLinkIsCut() {
        BlockPos near = pipelineBlock(new BlockPos(0, 64, 8), Direction.EAST);
        // The far end is the air beside B, whose face points at B.
        BlockPos far = B.relative(Direction.WEST);
        // Before linking, the pipeline face offers no handler.
        assertNull(lookup(near, Direction.EAST));
        world.link("wirelesspipeline", near, Direction.EAST, far, Direction.EAST);

        // The proxy forwards to B's tank: the 100 filled reaches B, and draining 40 leaves 60.
        IFluidHandler proxy = lookup(near, Direction.EAST);
        assertEquals(100, proxy.fill(WATER, IFluidHandler.FluidAction.EXECUTE));
        assertEquals(100, b.getFluidAmount());
        assertEquals(40, proxy.drain(40, IFluidHandler.FluidAction.EXECUTE).getAmount());
        assertEquals(60, b.getFluidAmount());
        // Only the linked side gives a handler; the other side and the sideless query get null.
        assertNull(lookup(near, Direction.WEST));
        assertNull(lookup(near, null));

        // After shearing, the proxy obtained earlier reports 0 tanks and fills 0, and a new lookup
        // returns null.
        world.shear(near, Direction.EAST);
        assertEquals(0, proxy.getTanks());
        assertEquals(0, proxy.fill(WATER, IFluidHandler.FluidAction.EXECUTE));
        assertNull(lookup(near, Direction.EAST));
    }

    @Test
    void pumpToolLinksInClickOrderAndRefusesDuplicates() {
        // The pump tool's prompt asks for the target face once A has been stored as the source.
        ItemStack stack = world.hold(BlockRegistry.WIRELESS_CABLE_PUMP_ITEM.get());
        world.use(A, Direction.EAST);
        assertTrue(stack.hasFoil());
        assertEquals("Linking: use on the face to pump into", TestWorld.tooltipLine(stack).getString());
        assertEquals(ChatFormatting.AQUA.getColor(), TestWorld.tooltipLine(stack).getStyle().getColor().getValue());
        world.use(B, Direction.WEST);
        assertFalse(stack.hasFoil());
        assertEquals(List.of(new WirelessCablePumpNetworkSavedData.Connection(
            new WirelessCablePumpNetworkSavedData.Endpoint(A, Direction.EAST),
            new WirelessCablePumpNetworkSavedData.Endpoint(B, Direction.WEST))), pumps());
        assertTrue(world.level.getBlockEntity(B).getPersistentData().contains("WirelessCablePumpLinks"));
        // B's block also stores the entry, and the client cache holds the two endpoints.
        assertEquals(2, WirelessCablePumpClientNetworkCache.endpoints().size());

        // Unlike one-way rotation links, the repeat and the reverse order are both refused,
        // leaving one pump link.
        world.link("wirelesscablepump", A, Direction.EAST, B, Direction.WEST);
        world.link("wirelesscablepump", B, Direction.WEST, A, Direction.EAST);
        assertEquals(1, pumps().size());
    }

    @Test
    void pumpMovesUpTo1000ATickFromAToBAndNeverBack() {
        // A is topped up to 3000 so the per-tick limit shows: 1000 moves to B, leaving 2000.
        a.fill(new FluidStack(Fluids.WATER, 2000), IFluidHandler.FluidAction.EXECUTE);
        world.link("wirelesscablepump", A, Direction.EAST, B, Direction.WEST);
        world.tick();
        assertEquals(2000, a.getFluidAmount());
        assertEquals(1000, b.getFluidAmount());

        // With A empty, nothing flows back from B's 1000.
        a.drain(2000, IFluidHandler.FluidAction.EXECUTE);
        world.tick();
        assertEquals(0, a.getFluidAmount());
        assertEquals(1000, b.getFluidAmount());
    }

    @Test
    void shearsCutPipelineAndPumpLinksAtAFace() {
        BlockPos first = pipelineBlock(new BlockPos(0, 70, 0), Direction.EAST);
        BlockPos second = pipelineBlock(new BlockPos(5, 70, 0), Direction.WEST);
        world.link("wirelesspipeline", first, Direction.EAST, second, Direction.WEST);
        world.tick();
        List<BlockPos> invalidated = new ArrayList<>();
        // The listener is registered after the link forms, so only the shear's invalidation is
        // counted: exactly one, at the other end.
        world.level.registerCapabilityListener(second, () -> invalidated.add(second));

        // Shearing cancels the event with SUCCESS and empties the pipe list. It also clears the
        // far block's link and data and invalidates its capability.
        PlayerInteractEvent.RightClickBlock event = world.shear(first, Direction.EAST);
        assertTrue(event.isCanceled());
        assertEquals(InteractionResult.SUCCESS, event.getCancellationResult());
        assertTrue(pipes().isEmpty());
        WirelessPipelineBlockEntity secondEntity = (WirelessPipelineBlockEntity) world.level.getBlockEntity(second);
        assertNull(secondEntity.getConnectedTo());
        assertFalse(secondEntity.getPersistentData().contains("WirelessPipelineLinks"));
        assertEquals(List.of(second), invalidated);
        assertTrue(WirelessPipelineClientNetworkCache.endpoints().isEmpty());

        world.link("wirelesscablepump", A, Direction.EAST, B, Direction.WEST);
        // A's NORTH face is not a pump face, so the event is left alone.
        assertFalse(world.shear(A, Direction.NORTH).isCanceled());
        // Shearing the pump's target end also removes the entry kept on A.
        event = world.shear(B, Direction.WEST);
        assertTrue(event.isCanceled());
        assertEquals(InteractionResult.SUCCESS, event.getCancellationResult());
        assertTrue(pumps().isEmpty());
        assertFalse(world.level.getBlockEntity(A).getPersistentData().contains("WirelessCablePumpLinks"));
        assertTrue(WirelessCablePumpClientNetworkCache.endpoints().isEmpty());
    }

    @Test
    void fluidLinksSurviveASaveOfTheLevelData() {
        // The pump is made from B to A, so the saved order is checked as given.
        world.link("wirelesspipeline", A, Direction.EAST, B, Direction.WEST);
        world.link("wirelesscablepump", B, Direction.WEST, A, Direction.EAST);
        TestWorld reopened = world.reopen(true);
        assertEquals(pipes(), WirelessPipelineNetworkSavedData.get(reopened.level).connections());
        assertEquals(pumps(), WirelessCablePumpNetworkSavedData.get(reopened.level).connections());
    }

    @Test
    void aLoadedChunkOrAPlacedBlockRestoresFluidLinksFromTheBlocks() {
        world.link("wirelesspipeline", A, Direction.EAST, B, Direction.WEST);
        world.link("wirelesscablepump", A, Direction.EAST, B, Direction.WEST);
        // Loading A's chunk in a reopened world restores both lists from the blocks' data.
        TestWorld chunkLoad = world.reopen(false, A, B);
        chunkLoad.loadChunk(A);
        assertEquals(pipes(), WirelessPipelineNetworkSavedData.get(chunkLoad.level).connections());
        assertEquals(pumps(), WirelessCablePumpNetworkSavedData.get(chunkLoad.level).connections());
        assertEquals(2, WirelessCablePumpClientNetworkCache.endpoints().size());

        TestWorld placed = world.reopen(false, A, B);
        // After A is placed, the pump list stays empty until the next tick rebuilds both lists.
        placed.place(A);
        assertTrue(WirelessCablePumpNetworkSavedData.get(placed.level).connections().isEmpty());
        placed.tick();
        assertEquals(pipes(), WirelessPipelineNetworkSavedData.get(placed.level).connections());
        assertEquals(pumps(), WirelessCablePumpNetworkSavedData.get(placed.level).connections());

        // A pump end that is no longer valid is not restored.
        TestWorld broken = world.reopen(false, A);
        // Only A is passed to this reopen, and the pump link from A is not restored when its chunk
        // loads.
        broken.loadChunk(A);
        assertTrue(WirelessCablePumpNetworkSavedData.get(broken.level).connections().isEmpty());
    }

    @Test
    void pipelineBlocksGetTheirLinkDrawItAndLoseItTogether() {
        BlockPos low = pipelineBlock(new BlockPos(0, 70, 0), Direction.EAST);
        BlockPos high = pipelineBlock(new BlockPos(5, 70, 0), Direction.WEST);
        // Each linked face looks onto a tank, so both ends resolve.
        world.tank(low.relative(Direction.EAST), 0);
        world.tank(high.relative(Direction.WEST), 0);
        WirelessPipelineBlockEntity lowEntity = assertInstanceOf(WirelessPipelineBlockEntity.class, world.level.getBlockEntity(low));
        WirelessPipelineBlockEntity highEntity = (WirelessPipelineBlockEntity) world.level.getBlockEntity(high);
        world.link("wirelesspipeline", low, Direction.EAST, high, Direction.WEST);
        world.tick();
        // One tick sets each pipeline block's connected position to the other's.
        assertEquals(high, lowEntity.getConnectedTo());
        assertEquals(low, highEntity.getConnectedTo());

        // The client's copy, loaded from the update packet, and a copy loaded from a save.
        TestWorld other = new TestWorld();
        other.level.setBlockAndUpdate(low, world.level.getBlockState(low));
        WirelessPipelineBlockEntity copy = (WirelessPipelineBlockEntity) other.level.getBlockEntity(low);
        // The update packet tag carries the link, so the client copy learns high's position.
        copy.loadWithComponents(lowEntity.getUpdatePacket().getTag(), null);
        assertEquals(high, copy.getConnectedTo());
        // After clearConnection, high's save has no link, and loading it clears the copy's link
        // too.
        highEntity.clearConnection();
        copy.loadWithComponents(highEntity.saveWithoutMetadata(null), null);
        assertNull(copy.getConnectedTo());
        world.tick();

        BlockEntityRenderer<WirelessPipelineBlockEntity> renderer = TestWorld.renderer(BlockEntityRegistry.WIRELESS_PIPELINE.get());
        BufferBuilder lowBuffer = new BufferBuilder();
        BufferBuilder highBuffer = new BufferBuilder();
        renderer.render(lowEntity, 0, new PoseStack(), type -> lowBuffer, 0, 0);
        renderer.render(highEntity, 0, new PoseStack(), type -> highBuffer, 0, 0);
        // Only the low block draws: ten vertices, of which the first two run from low's east-face
        // centre (1, 0.5, 0.5) to high's centre at 5.5.
        assertEquals(10, lowBuffer.vertices().size());
        assertTrue(highBuffer.vertices().isEmpty());
        BufferBuilder.Vertex start = lowBuffer.vertices().get(0);
        BufferBuilder.Vertex end = lowBuffer.vertices().get(1);
        assertEquals(List.of(1f, 0.5f, 0.5f, 5.5f, 0.5f, 0.5f), List.of(start.x, start.y, start.z, end.x, end.y, end.z));
        // Checks the red, green and blue channels of the first vertex.
        assertEquals(List.of(255, 110, 20), List.of(start.color[0], start.color[1], start.color[2]));
        TestWorld.assertNormalsAlongLines(lowBuffer.vertices());
        // The low block's box covers both blocks: x 0 to 5 + 1 = 6, and y 70 to 71.
        AABB box = renderer.getRenderBoundingBox(lowEntity);
        assertEquals(List.of(0.0, 70.0, 0.0, 6.0, 71.0, 1.0), List.of(box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ));

        // Removing the high block clears the low block's link right away.
        world.level.setBlockAndUpdate(high, Blocks.AIR.defaultBlockState());
        assertNull(lowEntity.getConnectedTo());
    }
}
