/*
 * Client-side wiring, loaded only when SollaTra finds it is not on a dedicated server. It
 * registers renderers for two block entity types and draws colored face outlines while the game
 * highlights a targeted block. The outlines come from the four client caches that SollaTra's
 * payload handlers fill. The item in either hand decides which caches are drawn, and shears turn
 * on all of them. Each outline is a rectangle inset one pixel from the block edge, drawn nine
 * times with small offsets so it reads as a thick line, and every edge goes out as a vertex pair
 * in the lines render type.
 */
package com.sollatra.mod;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.sollatra.mod.cvjoint.CvJointClientNetworkCache;
import com.sollatra.mod.cvjoint.CvJointRenderer;
import com.sollatra.mod.cvjoint.oneway.OneWayCvJointClientNetworkCache;
import com.sollatra.mod.pipeline.WirelessPipelineClientNetworkCache;
import com.sollatra.mod.pipeline.WirelessPipelineRenderer;
import com.sollatra.mod.pump.WirelessCablePumpClientNetworkCache;
import com.sollatra.mod.registry.BlockEntityRegistry;
import com.sollatra.mod.registry.BlockRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderHighlightEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;

public class SollaTraClient {
    /**
     * Called once from the SollaTra constructor: the renderer hook goes on the mod bus, and the
     * highlight hook goes on the game bus, where render highlight events are posted.
     */
    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(SollaTraClient::registerRenderers);
        NeoForge.EVENT_BUS.addListener(SollaTraClient::renderFaceHighlight);
    }

    /**
     * The WIRELESS_STRESS type is drawn by CvJointRenderer and WIRELESS_PIPELINE by
     * WirelessPipelineRenderer; no other type gets a renderer here.
     */
    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(BlockEntityRegistry.WIRELESS_STRESS.get(), CvJointRenderer::new);
        event.registerBlockEntityRenderer(BlockEntityRegistry.WIRELESS_PIPELINE.get(), WirelessPipelineRenderer::new);
    }

    /**
     * Runs when the client is about to outline the targeted block, so endpoint faces show only
     * while the crosshair rests on some block. The event is never cancelled, so the normal block
     * outline still draws alongside these boxes.
     */
    private static void renderFaceHighlight(RenderHighlightEvent.Block event) {
        var player = Minecraft.getInstance().player;
        // No local player exists outside a world, and the tool checks below need one.
        if (player == null) {
            return;
        }

        // The pose stack here is relative to the camera, so each endpoint is shifted by its block
        // position minus the camera position. For a block at (10, 64, -3) seen from (9.5, 65.62,
        // -2), the origin moves to (0.5, -1.62, -1), which puts drawFaceBox's 0..1 coordinates on
        // that block.
        var camera = event.getCamera().getPosition();
        var poseStack = event.getPoseStack();
        // One lines buffer serves every box in all four loops.
        var consumer = event.getMultiBufferSource().getBuffer(RenderType.lines());

        // Either CV joint item, or shears, shows both CV caches: two-way endpoints in yellow (255,
        // 240, 70) and one-way endpoints in green (120, 255, 120).
        if (isStressTool(player)) {
            for (var endpoint : CvJointClientNetworkCache.endpoints()) {
                // Every push is popped after its box, so each endpoint's translation starts from
                // the event's own pose rather than piling onto the previous one.
                poseStack.pushPose();
                poseStack.translate(
                        endpoint.pos().getX() - camera.x,
                        endpoint.pos().getY() - camera.y,
                        endpoint.pos().getZ() - camera.z
                );
                drawFaceBox(poseStack.last().pose(), consumer, endpoint.face(), 255, 240, 70);
                poseStack.popPose();
            }

            for (var endpoint : OneWayCvJointClientNetworkCache.endpoints()) {
                poseStack.pushPose();
                poseStack.translate(
                        endpoint.pos().getX() - camera.x,
                        endpoint.pos().getY() - camera.y,
                        endpoint.pos().getZ() - camera.z
                );
                drawFaceBox(poseStack.last().pose(), consumer, endpoint.face(), 120, 255, 120);
                poseStack.popPose();
            }
        }

        // These checks are independent, not else-if. Shears pass all three, so a player holding
        // shears sees stress, pipeline (orange) and pump (light blue) endpoints at once.
        if (isPipelineTool(player)) {
            for (var endpoint : WirelessPipelineClientNetworkCache.endpoints()) {
                poseStack.pushPose();
                poseStack.translate(
                        endpoint.pos().getX() - camera.x,
                        endpoint.pos().getY() - camera.y,
                        endpoint.pos().getZ() - camera.z
                );
                drawFaceBox(poseStack.last().pose(), consumer, endpoint.face(), 255, 145, 20);
                poseStack.popPose();
            }
        }

        if (isPumpTool(player)) {
            for (var endpoint : WirelessCablePumpClientNetworkCache.endpoints()) {
                poseStack.pushPose();
                poseStack.translate(
                        endpoint.pos().getX() - camera.x,
                        endpoint.pos().getY() - camera.y,
                        endpoint.pos().getZ() - camera.z
                );
                drawFaceBox(poseStack.last().pose(), consumer, endpoint.face(), 80, 220, 255);
                poseStack.popPose();
            }
        }
    }

    /**
     * True when either hand holds a matching item or either hand holds shears; the overloads below
     * test a single stack.
     */
    private static boolean isStressTool(Player player) {
        return isStressTool(player.getMainHandItem()) || isStressTool(player.getOffhandItem()) || isShears(player);
    }

    private static boolean isPipelineTool(Player player) {
        return isPipelineTool(player.getMainHandItem()) || isPipelineTool(player.getOffhandItem()) || isShears(player);
    }

    private static boolean isPumpTool(Player player) {
        return isPumpTool(player.getMainHandItem()) || isPumpTool(player.getOffhandItem()) || isShears(player);
    }

    /**
     * Both the two-way and the one-way CV joint items count, which is why the stress check shows
     * both caches.
     */
    private static boolean isStressTool(ItemStack stack) {
        return stack.is(BlockRegistry.WIRELESS_STRESS_ITEM.get())
                || stack.is(BlockRegistry.WIRELESS_ONE_WAY_CABLE_ITEM.get());
    }

    private static boolean isPipelineTool(ItemStack stack) {
        return stack.is(BlockRegistry.WIRELESS_PIPELINE_ITEM.get());
    }

    private static boolean isPumpTool(ItemStack stack) {
        return stack.is(BlockRegistry.WIRELESS_CABLE_PUMP_ITEM.get());
    }

    private static boolean isShears(Player player) {
        return player.getMainHandItem().is(Items.SHEARS)
                || player.getOffhandItem().is(Items.SHEARS);
    }

    /**
     * Coordinates are block-local, from 0 to 1. The rectangle spans 1/16 to 15/16 on the two axes
     * lying in the face, an inset of one pixel from each edge, and sits 0.002 inside the face
     * along its normal. For UP it runs from (0.0625, 0.998, 0.0625) to (0.9375, 0.998, 0.9375).
     */
    private static void drawFaceBox(Matrix4f matrix, VertexConsumer consumer, Direction face, int red, int green, int blue) {
        float min = 1 / 16f;
        float max = 15 / 16f;
        float low = 0.002f;
        float high = 0.998f;

        // The switch covers all six directions. Every case passes two corners that share one
        // coordinate, and drawRectangle uses that to tell the face's orientation.
        switch (face) {
            case DOWN -> drawThickRectangle(matrix, consumer, min, low, min, max, low, max, Direction.DOWN, red, green, blue);
            case UP -> drawThickRectangle(matrix, consumer, min, high, min, max, high, max, Direction.UP, red, green, blue);
            case NORTH -> drawThickRectangle(matrix, consumer, min, min, low, max, max, low, Direction.NORTH, red, green, blue);
            case SOUTH -> drawThickRectangle(matrix, consumer, min, min, high, max, max, high, Direction.SOUTH, red, green, blue);
            case WEST -> drawThickRectangle(matrix, consumer, low, min, min, low, max, max, Direction.WEST, red, green, blue);
            case EAST -> drawThickRectangle(matrix, consumer, high, min, min, high, max, max, Direction.EAST, red, green, blue);
        }
    }

    /**
     * Draws nine copies of the rectangle: one unshifted, one shifted by 0.02 each way along each
     * axis, and two shifted diagonally by (+0.02, +0.02, 0) and (-0.02, -0.02, 0). Shifts along
     * the face's normal axis only move a copy in or out of the face, while the others spread its
     * edges sideways; for UP, the y copies sit at 1.018 and 0.978.
     */
    private static void drawThickRectangle(Matrix4f matrix, VertexConsumer consumer, float x1, float y1, float z1, float x2, float y2, float z2, Direction normal, int red, int green, int blue) {
        float offset = 0.020f;
        drawRectangle(matrix, consumer, x1, y1, z1, x2, y2, z2, normal, red, green, blue);
        drawRectangle(matrix, consumer, x1 + offset, y1, z1, x2 + offset, y2, z2, normal, red, green, blue);
        drawRectangle(matrix, consumer, x1 - offset, y1, z1, x2 - offset, y2, z2, normal, red, green, blue);
        drawRectangle(matrix, consumer, x1, y1 + offset, z1, x2, y2 + offset, z2, normal, red, green, blue);
        drawRectangle(matrix, consumer, x1, y1 - offset, z1, x2, y2 - offset, z2, normal, red, green, blue);
        drawRectangle(matrix, consumer, x1, y1, z1 + offset, x2, y2, z2 + offset, normal, red, green, blue);
        drawRectangle(matrix, consumer, x1, y1, z1 - offset, x2, y2, z2 - offset, normal, red, green, blue);
        drawRectangle(matrix, consumer, x1 + offset, y1 + offset, z1, x2 + offset, y2 + offset, z2, normal, red, green, blue);
        drawRectangle(matrix, consumer, x1 - offset, y1 - offset, z1, x2 - offset, y2 - offset, z2, normal, red, green, blue);
    }

    /**
     * Emits the four edges as eight vertices, two per segment, in corner order (x1, y1, z1), (x2,
     * secondY, z1), (x2, y2, z2), (x1, fourthY, z2). When y1 == y2 or z1 == z2, secondY is y1 and
     * fourthY is y2, so an UP face runs through (x1, y, z1), (x2, y, z1), (x2, y, z2), (x1, y,
     * z2).
     */
    private static void drawRectangle(Matrix4f matrix, VertexConsumer consumer, float x1, float y1, float z1, float x2, float y2, float z2, Direction normal, int red, int green, int blue) {
        // X-facing rectangles have x1 == x2, so their corners must differ in y instead
        float secondY = x1 == x2 ? y2 : y1;
        // Likewise the fourth corner returns to y1 for X-facing faces, closing the loop on the y
        // axis.
        float fourthY = x1 == x2 ? y1 : y2;
        // Both vertices of an edge take the edge's direction, from its first to its second vertex.
        vertex(matrix, consumer, x1, y1, z1, x2 - x1, secondY - y1, 0, red, green, blue);
        vertex(matrix, consumer, x2, secondY, z1, x2 - x1, secondY - y1, 0, red, green, blue);
        // The second edge changes only z for Y- and X-facing faces and only y for Z-facing ones,
        // so its direction never has an x part.
        vertex(matrix, consumer, x2, secondY, z1, 0, y2 - secondY, z2 - z1, red, green, blue);
        vertex(matrix, consumer, x2, y2, z2, 0, y2 - secondY, z2 - z1, red, green, blue);
        vertex(matrix, consumer, x2, y2, z2, x1 - x2, fourthY - y2, 0, red, green, blue);
        vertex(matrix, consumer, x1, fourthY, z2, x1 - x2, fourthY - y2, 0, red, green, blue);
        vertex(matrix, consumer, x1, fourthY, z2, 0, y1 - fourthY, z1 - z2, red, green, blue);
        vertex(matrix, consumer, x1, y1, z1, 0, y1 - fourthY, z1 - z2, red, green, blue);
    }

    /**
     * Alpha is always opaque. The lines render type widens each line across its normal, so the
     * normal is the edge's own direction, scaled to unit length.
     */
    private static void vertex(Matrix4f matrix, VertexConsumer consumer, float x, float y, float z, float edgeX, float edgeY, float edgeZ, int red, int green, int blue) {
        // Normalises the edge direction: for an edge of (0.875, 0, 0), the length is 0.875 and the
        // normal is (1, 0, 0). A zero-length edge would give a NaN normal, which the 7/8-wide
        // rectangles from drawFaceBox never produce.
        float length = (float) Math.sqrt(edgeX * edgeX + edgeY * edgeY + edgeZ * edgeZ);
        // The position goes through the current pose matrix, so the translate done in
        // renderFaceHighlight is what places the box on its block.
        consumer.addVertex(matrix, x, y, z)
                .setColor(red, green, blue, 255)
                .setNormal(edgeX / length, edgeY / length, edgeZ / length);
    }
}
