/*
 * Tests the client side of the four link networks: the endpoint lists sent to each client cache,
 * the bytes each payload writes, and the face outlines drawn for held tools. linkedWorld builds
 * one link of each kind in a fresh level. The caches are reached through static methods, so each
 * assertion sees whatever the last sync left there. Outlines are captured by setting the client
 * player's held stacks and posting a block highlight event that draws into a single buffer.
 */
package com.sollatra.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.sollatra.mod.cvjoint.CvJointClientNetworkCache;
import com.sollatra.mod.cvjoint.CvJointNetworkPayload;
import com.sollatra.mod.cvjoint.CvJointNetworkSavedData.Endpoint;
import com.sollatra.mod.cvjoint.oneway.OneWayCvJointClientNetworkCache;
import com.sollatra.mod.cvjoint.oneway.OneWayCvJointNetworkPayload;
import com.sollatra.mod.cvjoint.oneway.OneWayCvJointNetworkSavedData;
import com.sollatra.mod.pipeline.WirelessPipelineClientNetworkCache;
import com.sollatra.mod.pipeline.WirelessPipelineNetworkPayload;
import com.sollatra.mod.pipeline.WirelessPipelineNetworkSavedData;
import com.sollatra.mod.pump.WirelessCablePumpClientNetworkCache;
import com.sollatra.mod.pump.WirelessCablePumpNetworkPayload;
import com.sollatra.mod.pump.WirelessCablePumpNetworkSavedData;
import com.sollatra.mod.registry.BlockRegistry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderHighlightEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;

class ClientSideTest {
    private static final BlockPos A = new BlockPos(0, 64, 0);
    /**
     * A and B lie three blocks apart on x; the tanks repeat that gap four blocks along z.
     */
    private static final BlockPos B = new BlockPos(3, 64, 0);
    private static final BlockPos TANK_A = new BlockPos(0, 64, 4);
    private static final BlockPos TANK_B = new BlockPos(3, 64, 4);

    /** A level with one link of each kind; every cache holds its two endpoints. */
    private static TestWorld linkedWorld() {
        TestWorld world = new TestWorld();
        world.shaft(A, Direction.Axis.X);
        world.shaft(B, Direction.Axis.X);
        world.tank(TANK_A, 0);
        world.tank(TANK_B, 0);
        world.link("sollatra", A, Direction.EAST, B, Direction.WEST);
        // The one-way cable and cable pump links are made from B towards A, so their expected
        // endpoint lists below start with B.
        world.link("wirelessonewaycable", B, Direction.WEST, A, Direction.EAST);
        world.link("wirelesspipeline", TANK_A, Direction.EAST, TANK_B, Direction.WEST);
        world.link("wirelesscablepump", TANK_B, Direction.WEST, TANK_A, Direction.EAST);
        return world;
    }

    @Test
    void loggingInAndEachChangeSendTheLevelsEndpointsToItsPlayersOnly() {
        TestWorld world = linkedWorld();
        TestWorld empty = new TestWorld();
        // A login in a level with no links empties every cache, even though linkedWorld's links
        // exist in another level. The sync therefore covers only the player's own level.
        TestWorld.post(new PlayerEvent.PlayerLoggedInEvent(empty.player));
        assertTrue(CvJointClientNetworkCache.endpoints().isEmpty());
        assertTrue(OneWayCvJointClientNetworkCache.endpoints().isEmpty());
        assertTrue(WirelessPipelineClientNetworkCache.endpoints().isEmpty());
        assertTrue(WirelessCablePumpClientNetworkCache.endpoints().isEmpty());

        TestWorld.post(new PlayerEvent.PlayerLoggedInEvent(world.player));
        assertEquals(List.of(new Endpoint(A, Direction.EAST), new Endpoint(B, Direction.WEST)), CvJointClientNetworkCache.endpoints());
        assertEquals(List.of(new OneWayCvJointNetworkSavedData.Endpoint(B, Direction.WEST), new OneWayCvJointNetworkSavedData.Endpoint(A, Direction.EAST)),
            OneWayCvJointClientNetworkCache.endpoints());
        assertEquals(List.of(new WirelessPipelineNetworkSavedData.Endpoint(TANK_A, Direction.EAST), new WirelessPipelineNetworkSavedData.Endpoint(TANK_B, Direction.WEST)),
            WirelessPipelineClientNetworkCache.endpoints());
        assertEquals(List.of(new WirelessCablePumpNetworkSavedData.Endpoint(TANK_B, Direction.WEST), new WirelessCablePumpNetworkSavedData.Endpoint(TANK_A, Direction.EAST)),
            WirelessCablePumpClientNetworkCache.endpoints());

        // Links cut in a level whose player is elsewhere reach nobody.
        TestWorld elsewhere = linkedWorld();
        // With no players in this level, the shears below change its links but send nothing. Each
        // cache keeps the two endpoints from the earlier login.
        elsewhere.level.players().clear();
        elsewhere.shear(A, Direction.EAST);
        elsewhere.shear(TANK_A, Direction.EAST);
        assertEquals(2, CvJointClientNetworkCache.endpoints().size());
        assertEquals(2, WirelessCablePumpClientNetworkCache.endpoints().size());
    }

    @Test
    void eachPayloadWritesACountThenEachEndpointsPositionAndFace() {
        // Every payload gets one endpoint, B with WEST, so all four codecs must produce the same
        // bytes.
        assertWritten(CvJointNetworkPayload.STREAM_CODEC, new CvJointNetworkPayload(List.of(new Endpoint(B, Direction.WEST))));
        assertWritten(OneWayCvJointNetworkPayload.STREAM_CODEC,
            new OneWayCvJointNetworkPayload(List.of(new OneWayCvJointNetworkSavedData.Endpoint(B, Direction.WEST))));
        assertWritten(WirelessPipelineNetworkPayload.STREAM_CODEC,
            new WirelessPipelineNetworkPayload(List.of(new WirelessPipelineNetworkSavedData.Endpoint(B, Direction.WEST))));
        assertWritten(WirelessCablePumpNetworkPayload.STREAM_CODEC,
            new WirelessCablePumpNetworkPayload(List.of(new WirelessCablePumpNetworkSavedData.Endpoint(B, Direction.WEST))));
    }

    private static <T> void assertWritten(StreamCodec<RegistryFriendlyByteBuf, T> codec, T payload) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        codec.encode(buffer, payload);
        // The buffer is read back in the order written: the count 1, then B's position, then
        // WEST's 3D data value as a varint.
        assertEquals(1, buffer.readVarInt());
        assertEquals(B, buffer.readBlockPos());
        assertEquals(Direction.WEST.get3DDataValue(), buffer.readVarInt());
        // No bytes remain, so each endpoint carries only its position and face.
        assertEquals(0, buffer.readableBytes());
    }

    /** What the outline code draws for a player holding these stacks, or for no player. */
    private static List<BufferBuilder.Vertex> draw(ItemStack mainHand, ItemStack offHand) {
        LocalPlayer player = null;
        // A null main hand leaves the client with no player at all, which is the case the last
        // outline check covers.
        if (mainHand != null) {
            player = new LocalPlayer(null);
            player.setItemInHand(InteractionHand.MAIN_HAND, mainHand);
            player.setItemInHand(InteractionHand.OFF_HAND, offHand);
        }
        Minecraft.getInstance().player = player;
        BufferBuilder buffer = new BufferBuilder();
        Camera camera = new Camera();
        // Drawn positions are relative to this camera, so a block at x = 0, y = 64 appears at x =
        // -0.5, y = 4.
        camera.setPosition(new Vec3(0.5, 60, 0.5));
        // The buffer source returns the same buffer for any render type, so every vertex drawn
        // lands in one list in drawing order.
        TestWorld.post(new RenderHighlightEvent.Block(null, camera, new PoseStack(), type -> buffer));
        return buffer.vertices();
    }

    /** The vertices drawn, counted by colour. */
    private static Map<List<Integer>, Integer> outline(ItemStack mainHand, ItemStack offHand) {
        Map<List<Integer>, Integer> counts = new HashMap<>();
        for (BufferBuilder.Vertex vertex : draw(mainHand, offHand)) {
            // Only red, green and blue form the key; alpha is ignored.
            counts.merge(List.of(vertex.color[0], vertex.color[1], vertex.color[2]), 1, Integer::sum);
        }
        return counts;
    }

    @Test
    void aHeldToolOutlinesItsLinkedFacesInItsColours() {
        linkedWorld();
        List<Integer> yellow = List.of(255, 240, 70);
        List<Integer> green = List.of(120, 255, 120);
        List<Integer> orange = List.of(255, 145, 20);
        List<Integer> blue = List.of(80, 220, 255);
        // Two endpoints a network, each nine rectangles of eight vertices.
        assertEquals(Map.of(yellow, 144, green, 144), outline(new ItemStack(BlockRegistry.WIRELESS_STRESS_ITEM.get()), ItemStack.EMPTY));
        // A tool in the off hand counts when the main hand is empty. The stress tool and the
        // one-way cable each bring up both the yellow and the green links.
        assertEquals(Map.of(yellow, 144, green, 144), outline(ItemStack.EMPTY, new ItemStack(BlockRegistry.WIRELESS_ONE_WAY_CABLE_ITEM.get())));
        assertEquals(Map.of(orange, 144), outline(new ItemStack(BlockRegistry.WIRELESS_PIPELINE_ITEM.get()), ItemStack.EMPTY));
        assertEquals(Map.of(blue, 144), outline(ItemStack.EMPTY, new ItemStack(BlockRegistry.WIRELESS_CABLE_PUMP_ITEM.get())));
        // Shears outline every network, while air and no player draw nothing.
        assertEquals(Map.of(yellow, 144, green, 144, orange, 144, blue, 144), outline(new ItemStack(Items.SHEARS), ItemStack.EMPTY));
        assertEquals(Map.of(), outline(new ItemStack(Items.AIR), ItemStack.EMPTY));
        assertEquals(Map.of(), outline(null, null));
    }

    @Test
    void anOutlineIsInsetOnTheEndpointsFaceRelativeToTheCamera() {
        TestWorld world = new TestWorld();
        world.shaft(A, Direction.Axis.Y);
        world.shaft(B, Direction.Axis.Y);
        world.link("sollatra", A, Direction.UP, B, Direction.DOWN);
        List<BufferBuilder.Vertex> vertices = draw(new ItemStack(BlockRegistry.WIRELESS_STRESS_ITEM.get()), ItemStack.EMPTY);

        // A's UP face: the first rectangle spans 1/16 to 15/16 at y = 0.998, then A moved by -camera.
        List<BufferBuilder.Vertex> first = vertices.subList(0, 8);
        // The camera's y of 60 is subtracted from the block's 64, and 0.998 lies 0.002 below the
        // top of the block.
        float y = 64 - 60 + 0.998f;
        assertEquals(List.of(1 / 16f - 0.5f, y, 1 / 16f - 0.5f), List.of(first.get(0).x, first.get(0).y, first.get(0).z));
        assertEquals(List.of(15 / 16f - 0.5f, y, 15 / 16f - 0.5f), List.of(first.get(3).x, first.get(3).y, first.get(3).z));
        // Each edge's normal is its own direction, which the lines render type widens across.
        assertEquals(List.of(1f, 0f, 0f), List.of(first.get(0).normal[0], first.get(0).normal[1], first.get(0).normal[2]));
        TestWorld.assertNormalsAlongLines(vertices);
        // B's DOWN face sits 0.002 inside B's bottom.
        BufferBuilder.Vertex down = vertices.get(72);
        // Its x is 3 + 0.0625 - 0.5 = 2.5625, and its y is 4 + 0.002 = 4.002.
        assertEquals(List.of(3 + 1 / 16f - 0.5f, 64 - 60 + 0.002f), List.of(down.x, down.y));
    }
}
