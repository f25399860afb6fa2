/*
 * Renders the joint through the base kinetic renderer and then, when the block entity reports a
 * connected position, a cable to that position built from five straight line segments. Coordinates
 * are local to the rendering block: each segment starts near the centre of the face named by the
 * block's FACING property and ends near the centre of the connected block. Only the joint whose
 * position compares lower draws, and the render bounding box is widened to cover both blocks.
 */
package com.sollatra.mod.cvjoint;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

/**
 * Renders CV joints and draws wire lines from the joint face to the connected joint.
 */
public class CvJointRenderer extends KineticBlockEntityRenderer<CvJointBlockEntity> {
    /**
     * Sideways offset, in blocks, of the four outer strands from the centre strand.
     */
    private static final float WIRE_RADIUS = 0.035f;

    public CvJointRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Draws only from the smaller block-position endpoint to avoid mirrored duplicate lines.
     */
    @Override
    protected void renderSafe(
        CvJointBlockEntity blockEntity,
        float partialTicks,
        PoseStack poseStack,
        MultiBufferSource bufferSource,
        int light,
        int overlay
    ) {
        // The base kinetic rendering runs first, so an unconnected joint still renders normally
        // before the early return.
        super.renderSafe(blockEntity, partialTicks, poseStack, bufferSource, light, overlay);

        BlockPos connectedTo = blockEntity.getConnectedTo();
        // compareTo gives a total order on positions, so of two joints pointing at each other only
        // the lower one draws the shared cable.
        if (connectedTo == null || blockEntity.getBlockPos().compareTo(connectedTo) > 0) {
            return;
        }

        // Offsets are whole-block differences; a partner at three blocks east and two north gives
        // dx = 3, dy = 0, dz = -2.
        float dx = connectedTo.getX() - blockEntity.getBlockPos().getX();
        float dy = connectedTo.getY() - blockEntity.getBlockPos().getY();
        float dz = connectedTo.getZ() - blockEntity.getBlockPos().getZ();
        float[] start = getFaceCenter(blockEntity.getBlockState());

        VertexConsumer consumer = bufferSource.getBuffer(RenderType.lines());
        Matrix4f pose = poseStack.last().pose();

        // Draw a small cable-like tube by offsetting wire paths around the socket-to-socket line.
        float startX = start[0];
        float startY = start[1];
        float startZ = start[2];
        // Adding 0.5 aims the end at the partner block's centre; with dx = 3 the end sits at x =
        // 3.5.
        float endX = dx + 0.5f;
        float endY = dy + 0.5f;
        float endZ = dz + 0.5f;

        drawWireLine(pose, consumer, startX, startY, startZ, endX, endY, endZ, light);
        // Each outer strand moves both of its ends by WIRE_RADIUS along plus or minus x or z; no
        // strand is offset along y.
        drawWireLine(pose, consumer, startX + WIRE_RADIUS, startY, startZ, endX + WIRE_RADIUS, endY, endZ, light);
        drawWireLine(pose, consumer, startX - WIRE_RADIUS, startY, startZ, endX - WIRE_RADIUS, endY, endZ, light);
        drawWireLine(pose, consumer, startX, startY, startZ + WIRE_RADIUS, endX, endY, endZ + WIRE_RADIUS, light);
        drawWireLine(pose, consumer, startX, startY, startZ - WIRE_RADIUS, endX, endY, endZ - WIRE_RADIUS, light);
    }

    private static float[] getFaceCenter(BlockState state) {
        // The switch covers all six directions, each mapped to the centre of that face in
        // block-local units.
        return switch (state.getValue(CvJointBlock.FACING)) {
            case DOWN -> new float[] { 0.5f, 0.0f, 0.5f };
            case UP -> new float[] { 0.5f, 1.0f, 0.5f };
            case NORTH -> new float[] { 0.5f, 0.5f, 0.0f };
            case SOUTH -> new float[] { 0.5f, 0.5f, 1.0f };
            case WEST -> new float[] { 0.0f, 0.5f, 0.5f };
            case EAST -> new float[] { 1.0f, 0.5f, 0.5f };
        };
    }

    private static void drawWireLine(
        Matrix4f pose,
        VertexConsumer consumer,
        float startX,
        float startY,
        float startZ,
        float endX,
        float endY,
        float endZ,
        int light
    ) {
        // The lines render type widens a line across its normal, so the normal is the line's own
        // direction, the same at both ends.
        float length = (float) Math.sqrt((endX - startX) * (endX - startX) + (endY - startY) * (endY - startY) + (endZ - startZ) * (endZ - startZ));
        // Length is never zero: the start always has one coordinate at 0 or 1 while every end
        // coordinate is a whole number plus 0.5, and the strand offsets move both ends equally.
        float normalX = (endX - startX) / length;
        float normalY = (endY - startY) / length;
        float normalZ = (endZ - startZ) / length;

        // The two vertices get different colours, so each line shades from dark at this joint's
        // face to lighter at the partner block.
        consumer.addVertex(pose, startX, startY, startZ)
            .setColor(44, 41, 35, 255)
            .setNormal(normalX, normalY, normalZ)
            .setLight(light);

        consumer.addVertex(pose, endX, endY, endZ)
            .setColor(121, 111, 86, 255)
            .setNormal(normalX, normalY, normalZ)
            .setLight(light);
    }

    /**
     * Expands frustum culling so the connection remains visible even if the block itself is off-screen.
     */
    @Override
    public AABB getRenderBoundingBox(CvJointBlockEntity blockEntity) {
        // Without a connection the base box is kept, so unlinked joints cull as usual.
        BlockPos target = blockEntity.getConnectedTo();
        if (target == null) {
            return super.getRenderBoundingBox(blockEntity);
        }

        BlockPos origin = blockEntity.getBlockPos();
        // The box spans both block cells inclusively; origin (0, 64, 0) and target (3, 64, -2)
        // give a box from (0, 64, -2) to (4, 65, 1).
        return new AABB(
            Math.min(origin.getX(), target.getX()),
            Math.min(origin.getY(), target.getY()),
            Math.min(origin.getZ(), target.getZ()),
            Math.max(origin.getX(), target.getX()) + 1,
            Math.max(origin.getY(), target.getY()) + 1,
            Math.max(origin.getZ(), target.getZ()) + 1
        );
    }
}
