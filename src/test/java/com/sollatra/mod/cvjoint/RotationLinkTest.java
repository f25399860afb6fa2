/*
 * Exercises rotation links between shaft faces: the two-way kind kept in CvJointNetworkSavedData
 * and the one-way kind kept in OneWayCvJointNetworkSavedData, both run through a TestWorld
 * fixture. Each test starts with X-axis shafts at A and B whose facing ends are linked, either by
 * tool clicks or by world.link with a link type name. The test then ticks and reads speeds and
 * sources. Each link is checked in three places that must agree: the level's saved connection
 * list, a list in each block's persistent data, and a client endpoint cache read through a static
 * call. Other tests cover cutting links with shears, saving, rebuilding links from block data, and
 * the joint block's renderer.
 */
package com.sollatra.mod.cvjoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.sollatra.mod.TestWorld;
import com.sollatra.mod.cvjoint.CvJointNetworkSavedData.Connection;
import com.sollatra.mod.cvjoint.CvJointNetworkSavedData.Endpoint;
import com.sollatra.mod.cvjoint.oneway.OneWayCvJointClientNetworkCache;
import com.sollatra.mod.cvjoint.oneway.OneWayCvJointNetworkSavedData;
import com.sollatra.mod.registry.BlockEntityRegistry;
import com.sollatra.mod.registry.BlockRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.Test;

class RotationLinkTest {
    /**
     * A at x 0 and B at x 3 lie on one X line, so A's EAST face and B's WEST face look toward each
     * other; the offsets worked out below come from this gap of 3.
     */
    private static final BlockPos A = new BlockPos(0, 64, 0);
    private static final BlockPos B = new BlockPos(3, 64, 0);
    private static final Endpoint END_A = new Endpoint(A, Direction.EAST);
    private static final Endpoint END_B = new Endpoint(B, Direction.WEST);

    /**
     * Each test instance gets its own world with shafts already placed at A and B, so links and
     * speeds made in one test method do not carry into the next.
     */
    private final TestWorld world = new TestWorld();
    private final KineticBlockEntity a = world.shaft(A, Direction.Axis.X);
    private final KineticBlockEntity b = world.shaft(B, Direction.Axis.X);

    /**
     * Reads the two-way list from the level again on each call, so asserts see the state after the
     * latest click or tick.
     */
    private List<Connection> links() {
        return CvJointNetworkSavedData.get(world.level).connections();
    }

    private List<OneWayCvJointNetworkSavedData.Connection> oneWayLinks() {
        return OneWayCvJointNetworkSavedData.get(world.level).connections();
    }

    /**
     * Returns the single compound under the given persistent-data key, failing the test when the
     * block holds no entry or more than one.
     */
    private static CompoundTag onlyLink(KineticBlockEntity kinetic, String key) {
        List<Tag> links = kinetic.getPersistentData().getList(key, Tag.TAG_COMPOUND);
        assertEquals(1, links.size());
        return (CompoundTag) links.get(0);
    }

    @Test
    void jointToolHoldsTheFirstFaceAndLinksTheSecond() {
        // The first use on A's east face only stores that face in the held stack: the stack glints
        // and gains a tooltip line, and no link exists yet.
        ItemStack stack = world.hold(BlockRegistry.WIRELESS_STRESS_ITEM.get());
        world.use(A, Direction.EAST);
        assertTrue(stack.hasFoil());
        assertEquals("Linking: use on a second face to connect", TestWorld.tooltipLine(stack).getString());
        assertEquals(ChatFormatting.AQUA.getColor(), TestWorld.tooltipLine(stack).getStyle().getColor().getValue());

        // The second use completes the link and writes it to the saved list, to both blocks and to
        // the client cache. TargetX is an offset from the holding block, not an absolute x: A at x
        // 0 stores 3 - 0 = 3, and B at x 3 stores 0 - 3 = -3. The stack then loses its custom
        // data, glint and tooltip line.
        world.use(B, Direction.WEST);
        assertEquals(List.of(new Connection(END_A, END_B)), links());
        assertEquals(3, onlyLink(a, "SollaTraLinks").getInt("TargetX"));
        assertEquals(-3, onlyLink(b, "SollaTraLinks").getInt("TargetX"));
        assertEquals(List.of(END_A, END_B), CvJointClientNetworkCache.endpoints());
        assertFalse(stack.hasFoil());
        assertFalse(stack.has(DataComponents.CUSTOM_DATA));
        assertNull(TestWorld.tooltipLine(stack));
    }

    @Test
    void jointToolRefusesTheSameFaceAndADuplicateAndKeepsTheLastFace() {
        world.hold(BlockRegistry.WIRELESS_STRESS_ITEM.get());
        // Using the held face again is refused and leaves A held, so the next use on B still makes
        // the link.
        world.use(A, Direction.EAST);
        world.use(A, Direction.EAST);
        assertTrue(links().isEmpty());
        world.use(B, Direction.WEST);
        assertEquals(List.of(new Connection(END_A, END_B)), links());

        // A third shaft, on the Z axis at z 5, whose NORTH face is used below.
        BlockPos c = new BlockPos(0, 64, 5);
        world.shaft(c, Direction.Axis.Z);
        // Using B then A repeats the existing pair in reverse and is refused as a duplicate. A,
        // the last face used, stays held, so the use on c links A to c with A as the first end,
        // appended after the A-B link.
        world.use(B, Direction.WEST);
        world.use(A, Direction.EAST);
        assertEquals(1, links().size());
        world.use(c, Direction.NORTH);
        assertEquals(new Connection(END_A, new Endpoint(c, Direction.NORTH)), links().get(1));
    }

    @Test
    void aTurningEndDrivesTheStillEndUntilItStops() {
        // Speed set on A reaches B after one tick, and B records A as its source.
        world.link("sollatra", A, Direction.EAST, B, Direction.WEST);
        a.setSpeed(16);
        world.tick();
        assertEquals(16, b.getSpeed());
        assertEquals(A, b.source);

        // The drive holds while its driver has input, even against a faster receiver.
        b.setSpeed(64);
        world.tick();
        assertEquals(16, b.getSpeed());

        // Once the driver has no input of its own, B falls back to 0 and drops its source instead
        // of keeping the last driven speed.
        a.setSpeed(0);
        world.tick();
        assertEquals(0, b.getSpeed());
        assertFalse(b.hasSource());
    }

    @Test
    void whenBothEndsTurnTheFasterDrivesAndATieGoesToA() {
        // Magnitude decides: |-32| beats 16, so B drives and A takes -32 with its sign unchanged.
        world.link("sollatra", A, Direction.EAST, B, Direction.WEST);
        a.setSpeed(16);
        b.setSpeed(-32);
        world.tick();
        assertEquals(-32, a.getSpeed());
        assertEquals(B, a.source);

        // A separate world keeps the drive above out of the way. Equal magnitudes 16 and -16
        // resolve in A's favour, so the shaft at B ends at 16.
        TestWorld tie = new TestWorld();
        KineticBlockEntity first = tie.shaft(A, Direction.Axis.X);
        KineticBlockEntity second = tie.shaft(B, Direction.Axis.X);
        tie.link("sollatra", A, Direction.EAST, B, Direction.WEST);
        first.setSpeed(16);
        second.setSpeed(-16);
        tie.tick();
        assertEquals(16, second.getSpeed());
    }

    @Test
    void anEndThatIsUnloadedOrHasNoShaftThereIsSkippedAndTheLinkKept() {
        world.link("sollatra", A, Direction.EAST, B, Direction.WEST);
        a.setSpeed(16);
        // With B's chunk unloaded, the tick skips that end and B keeps its 0.
        world.level.setChunkLoaded(new ChunkPos(B), false);
        world.tick();
        assertEquals(0, b.getSpeed());

        world.level.setChunkLoaded(new ChunkPos(B), true);
        // A Z-axis shaft at B no longer lines up with the X link, so it receives nothing, yet the
        // saved list still holds the link.
        KineticBlockEntity turned = world.shaft(B, Direction.Axis.Z);
        world.tick();
        assertEquals(0, turned.getSpeed());
        assertEquals(1, links().size());
    }

    @Test
    void aBlockDrivenThroughOneLinkKeepsTurningBesideALinkWithNoInput() {
        // A third shaft at x 6, chained after B through a second link.
        KineticBlockEntity still = world.shaft(new BlockPos(6, 64, 0), Direction.Axis.X);
        world.link("sollatra", A, Direction.EAST, B, Direction.WEST);
        world.link("sollatra", B, Direction.EAST, still.getBlockPos(), Direction.WEST);
        a.setSpeed(16);
        // Two ticks give the chain room to pass speed on, yet still stays at 0. So a speed B gets
        // over one link is not input for its other link, and that idle link does not stop B
        // either.
        world.tick();
        world.tick();
        assertEquals(16, b.getSpeed());
        assertEquals(0, still.getSpeed());
    }

    @Test
    void anEndMayBeTheFaceAcrossFromAShaftAndShearsThereReleaseTheDrivenEnd() {
        // (1,64,0) is air; its WEST face looks onto A's shaft end.
        BlockPos across = new BlockPos(1, 64, 0);
        // The end is named by the air block's face, and it still resolves to A's shaft, so A's 8
        // reaches B.
        world.link("sollatra", across, Direction.WEST, B, Direction.WEST);
        a.setSpeed(8);
        world.tick();
        assertEquals(8, b.getSpeed());
        // Shearing takes effect at once, without a tick, and B drops to 0.
        world.shear(across, Direction.WEST);
        assertEquals(0, b.getSpeed());

        // The one-way link type resolves the same across-the-face end.
        world.link("wirelessonewaycable", across, Direction.WEST, B, Direction.WEST);
        world.tick();
        assertEquals(8, b.getSpeed());
        world.shear(across, Direction.WEST);
        assertEquals(0, b.getSpeed());
    }

    @Test
    void oneWayToolLinksInClickOrderAndTheReversePairIsALinkOfItsOwn() {
        // The one-way tool shows its own prompt and a green line; the first face used is the
        // driver.
        ItemStack stack = world.hold(BlockRegistry.WIRELESS_ONE_WAY_CABLE_ITEM.get());
        world.use(A, Direction.EAST);
        assertTrue(stack.hasFoil());
        assertEquals("Linking: use on the face to drive", TestWorld.tooltipLine(stack).getString());
        assertEquals(ChatFormatting.GREEN.getColor(), TestWorld.tooltipLine(stack).getStyle().getColor().getValue());
        // Reusing the held face is refused here too.
        world.use(A, Direction.EAST);
        assertTrue(oneWayLinks().isEmpty());
        world.use(B, Direction.WEST);
        assertFalse(stack.hasFoil());
        // The one-way entry is kept on A, the driving end. Its TargetX is B's offset from A, which
        // equals B's x only because A sits at x 0.
        assertEquals(B.getX(), onlyLink(a, "WirelessOneWayStressLinks").getInt("TargetX"));

        // Pairs in opposite order are separate one-way links, so there are two links and four
        // client endpoints, two per link.
        world.link("wirelessonewaycable", A, Direction.EAST, B, Direction.WEST);
        world.link("wirelessonewaycable", B, Direction.WEST, A, Direction.EAST);
        assertEquals(2, oneWayLinks().size());
        assertEquals(4, OneWayCvJointClientNetworkCache.endpoints().size());
    }

    @Test
    void oneWayLinkDrivesBFromAOnly() {
        world.link("wirelessonewaycable", A, Direction.EAST, B, Direction.WEST);
        // Speed on B has no effect through the one-way link, and A stays at 0.
        b.setSpeed(24);
        world.tick();
        assertEquals(0, a.getSpeed());

        b.setSpeed(0);
        a.setSpeed(24);
        world.tick();
        assertEquals(24, b.getSpeed());
        // As with two-way links, B stops and loses its source once A stops.
        a.setSpeed(0);
        world.tick();
        assertEquals(0, b.getSpeed());
        assertFalse(b.hasSource());
    }

    @Test
    void shearsCutTheTwoWayLinksAtAFaceAndStopTheDrivenEnd() {
        world.link("sollatra", A, Direction.EAST, B, Direction.WEST);
        // B has input and A has none, so B drives A.
        b.setSpeed(12);
        world.tick();
        assertEquals(12, a.getSpeed());

        // Shearing a linked face cancels the event with SUCCESS. It removes the link from the
        // saved list, from both blocks' data and from the client cache, and A, which was driven,
        // stops and loses its source.
        PlayerInteractEvent.RightClickBlock event = world.shear(A, Direction.EAST);
        assertTrue(event.isCanceled());
        assertEquals(InteractionResult.SUCCESS, event.getCancellationResult());
        assertTrue(links().isEmpty());
        assertFalse(a.getPersistentData().contains("SollaTraLinks"));
        assertFalse(b.getPersistentData().contains("SollaTraLinks"));
        assertEquals(0, a.getSpeed());
        assertFalse(a.hasSource());
        assertTrue(CvJointClientNetworkCache.endpoints().isEmpty());

        // A new link between the same faces starts without the old drive.
        world.link("sollatra", A, Direction.EAST, B, Direction.WEST);
        // The speeds are set against the old direction, so A now drives B.
        b.setSpeed(0);
        a.setSpeed(5);
        world.tick();
        assertEquals(5, b.getSpeed());
    }

    @Test
    void shearsCutTheOneWayLinksAtAFaceAndReleaseB() {
        // Here B, the driven end, is sheared, and the entry stored on A goes too.
        world.link("wirelessonewaycable", A, Direction.EAST, B, Direction.WEST);
        a.setSpeed(12);
        world.tick();
        PlayerInteractEvent.RightClickBlock event = world.shear(B, Direction.WEST);
        assertTrue(event.isCanceled());
        assertTrue(oneWayLinks().isEmpty());
        assertFalse(a.getPersistentData().contains("WirelessOneWayStressLinks"));
        assertEquals(0, b.getSpeed());
        assertTrue(OneWayCvJointClientNetworkCache.endpoints().isEmpty());
    }

    @Test
    void shearsOnAnUnlinkedFaceOrAnotherItemLeaveTheEventAlone() {
        world.link("sollatra", A, Direction.EAST, B, Direction.WEST);
        // A's WEST face is not linked, so the shears leave the event uncanceled.
        assertFalse(world.shear(A, Direction.WEST).isCanceled());
        world.hold(BlockRegistry.WIRELESS_STRESS_ITEM.get());
        // A right-click posted while holding the joint item rather than shears is also left alone,
        // and the link count stays at one.
        assertFalse(TestWorld.post(new PlayerInteractEvent.RightClickBlock(world.player,
            net.minecraft.world.InteractionHand.MAIN_HAND, A, new net.minecraft.world.phys.BlockHitResult(null, Direction.EAST, A, false))).isCanceled());
        assertEquals(1, links().size());
    }

    @Test
    void rotationLinksSurviveASaveOfTheLevelData() {
        world.link("sollatra", A, Direction.EAST, B, Direction.WEST);
        world.link("wirelessonewaycable", B, Direction.WEST, A, Direction.EAST);
        // Reopening with the flag set brings back both lists equal, order included.
        TestWorld reopened = world.reopen(true);
        assertEquals(links(), CvJointNetworkSavedData.get(reopened.level).connections());
        assertEquals(oneWayLinks(), OneWayCvJointNetworkSavedData.get(reopened.level).connections());
    }

    @Test
    void aLoadedChunkOrAPlacedBlockRestoresLinksFromTheBlocks() {
        world.link("sollatra", A, Direction.EAST, B, Direction.WEST);
        world.link("wirelessonewaycable", A, Direction.EAST, B, Direction.WEST);
        // Loading A's chunk in a reopened world restores both kinds of link from the blocks' data,
        // with the same ends in the same order. It also refills the client cache with A then B.
        TestWorld chunkLoad = world.reopen(false, A, B);
        chunkLoad.loadChunk(A);
        assertEquals(links(), CvJointNetworkSavedData.get(chunkLoad.level).connections());
        assertEquals(oneWayLinks(), OneWayCvJointNetworkSavedData.get(chunkLoad.level).connections());
        assertEquals(List.of(END_A, END_B), CvJointClientNetworkCache.endpoints());

        TestWorld placed = world.reopen(false, A, B);
        // Placing B alone adds nothing to the list until the next tick.
        placed.place(B);
        assertTrue(CvJointNetworkSavedData.get(placed.level).connections().isEmpty());
        placed.tick();
        // The two-way link comes back from B's side, so B is its first end.
        assertEquals(List.of(new Connection(END_B, END_A)), CvJointNetworkSavedData.get(placed.level).connections());
        assertEquals(oneWayLinks(), OneWayCvJointNetworkSavedData.get(placed.level).connections());
    }

    @Test
    void linksWhoseEndsAreNotValidAreNotRestoredAndOneWayEntriesArePruned() {
        // B is replaced by a Z-axis shaft before A's chunk loads, so B's end is no longer valid
        // and neither link is restored.
        world.link("sollatra", A, Direction.EAST, B, Direction.WEST);
        world.link("wirelessonewaycable", A, Direction.EAST, B, Direction.WEST);
        TestWorld reopened = world.reopen(false, A, B);
        KineticBlockEntity turned = reopened.shaft(B, Direction.Axis.Z);
        reopened.loadChunk(A);
        assertTrue(CvJointNetworkSavedData.get(reopened.level).connections().isEmpty());
        assertTrue(OneWayCvJointNetworkSavedData.get(reopened.level).connections().isEmpty());
        // The two-way entry stays on the turned shaft, while the one-way key is removed from it.
        assertTrue(turned.getPersistentData().contains("SollaTraLinks"));
        assertFalse(turned.getPersistentData().contains("WirelessOneWayStressLinks"));
    }

    @Test
    void jointsGetTheirLinkDrawItAndLoseItTogether() {
        // Joint blocks five apart at y 70, facing each other along X.
        BlockPos low = new BlockPos(0, 70, 0);
        BlockPos high = new BlockPos(5, 70, 0);
        world.level.setBlockAndUpdate(low, BlockRegistry.WIRELESS_STRESS.get().defaultBlockState().setValue(CvJointBlock.FACING, Direction.EAST));
        world.level.setBlockAndUpdate(high, BlockRegistry.WIRELESS_STRESS.get().defaultBlockState().setValue(CvJointBlock.FACING, Direction.WEST));
        CvJointBlockEntity lowJoint = assertInstanceOf(CvJointBlockEntity.class, world.level.getBlockEntity(low));
        CvJointBlockEntity highJoint = (CvJointBlockEntity) world.level.getBlockEntity(high);
        // After one tick each joint records the other's position.
        world.link("sollatra", low, Direction.EAST, high, Direction.WEST);
        world.tick();
        assertEquals(high, lowJoint.getConnectedTo());
        assertEquals(low, highJoint.getConnectedTo());

        // Of the pair, the low joint emits ten vertices and the high one none, so the link is
        // drawn once.
        BlockEntityRenderer<CvJointBlockEntity> renderer = TestWorld.renderer(BlockEntityRegistry.WIRELESS_STRESS.get());
        BufferBuilder lowBuffer = new BufferBuilder();
        BufferBuilder highBuffer = new BufferBuilder();
        renderer.render(lowJoint, 0, new PoseStack(), type -> lowBuffer, 0xF000F0, 0);
        renderer.render(highJoint, 0, new PoseStack(), type -> highBuffer, 0xF000F0, 0);
        assertEquals(10, lowBuffer.vertices().size());
        assertTrue(highBuffer.vertices().isEmpty());
        // Coordinates are relative to the low block's corner: the line starts at the centre of its
        // east face, (1, 0.5, 0.5), and ends at the centre of the high block, 5 + 0.5 = 5.5 along
        // x.
        BufferBuilder.Vertex start = lowBuffer.vertices().get(0);
        BufferBuilder.Vertex end = lowBuffer.vertices().get(1);
        assertEquals(List.of(1f, 0.5f, 0.5f), List.of(start.x, start.y, start.z));
        assertEquals(List.of(5.5f, 0.5f, 0.5f), List.of(end.x, end.y, end.z));
        TestWorld.assertNormalsAlongLines(lowBuffer.vertices());
        // Even the high joint's box spans both blocks: x 0 to 5 + 1 = 6, one block tall and one
        // deep.
        AABB box = renderer.getRenderBoundingBox(highJoint);
        assertEquals(List.of(0.0, 70.0, 0.0, 6.0, 71.0, 1.0), List.of(box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ));

        // Removing the low joint clears the high joint's link at once, without a tick.
        world.level.setBlockAndUpdate(low, Blocks.AIR.defaultBlockState());
        assertNull(highJoint.getConnectedTo());
        assertNull(world.level.getBlockEntity(low));
    }

    @Test
    void aJointKeepsItsLinkThroughASaveAndListsItsNeighboursOnce() {
        BlockPos pos = new BlockPos(0, 70, 0);
        BlockPos remote = new BlockPos(0, 75, 0);
        // An upward-facing joint, linked by hand to a position five blocks above.
        world.level.setBlockAndUpdate(pos, BlockRegistry.WIRELESS_STRESS.get().defaultBlockState().setValue(CvJointBlock.FACING, Direction.UP));
        CvJointBlockEntity joint = (CvJointBlockEntity) world.level.getBlockEntity(pos);
        joint.setConnectedTo(remote);
        // Two saves of the same state; removing ConnectedX from the second makes it the tag of an
        // unlinked joint.
        CompoundTag saved = joint.saveWithoutMetadata(null);
        CompoundTag unlinked = joint.saveWithoutMetadata(null);
        unlinked.remove("ConnectedX");

        TestWorld other = new TestWorld();
        other.level.setBlockAndUpdate(pos, world.level.getBlockState(pos));
        CvJointBlockEntity loaded = (CvJointBlockEntity) other.level.getBlockEntity(pos);
        // Loading the unlinked tag into an already linked entity clears its link, so a missing
        // ConnectedX means no link rather than keeping the old one.
        loaded.loadWithComponents(saved, null);
        assertEquals(remote, loaded.getConnectedTo());
        loaded.loadWithComponents(unlinked, null);
        assertNull(loaded.getConnectedTo());

        // The list already holds the block below. Calling twice appends the remote position only
        // once and keeps the earlier entry first.
        List<BlockPos> neighbours = new ArrayList<>(List.of(pos.relative(Direction.DOWN)));
        joint.addPropagationLocations((CvJointBlock) joint.getBlockState().getBlock(), joint.getBlockState(), neighbours);
        joint.addPropagationLocations((CvJointBlock) joint.getBlockState().getBlock(), joint.getBlockState(), neighbours);
        assertEquals(List.of(pos.relative(Direction.DOWN), remote), neighbours);
    }
}
