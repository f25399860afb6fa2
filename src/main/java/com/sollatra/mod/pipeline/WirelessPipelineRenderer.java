/*
 * Draws the wire of a wireless pipeline link on the client. A block entity that knows its partner
 * position draws five parallel coloured line segments. They run from the centre of the face its
 * block's FACING points to, out to the centre of the partner block, and only one of the two ends
 * draws them. The render box is widened to cover both blocks, so the wire is not culled while one
 * end is off screen.
 */
package com.sollatra.mod.pipeline;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

public class WirelessPipelineRenderer implements BlockEntityRenderer<WirelessPipelineBlockEntity> {
    /**
     * Offset of the four outer lines from the centre line along x and z, which thickens the wire.
     */
    private static final float WIRE_RADIUS = 0.05f;

    public WirelessPipelineRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(WirelessPipelineBlockEntity be, float partialTick, PoseStack ms, MultiBufferSource buffer, int light, int overlay) {
        BlockPos connectedTo = be.getConnectedTo();
        if (connectedTo == null) {
            return;
        }

        // Only one end of a link draws the wire
        if (be.getBlockPos().compareTo(connectedTo) > 0) {
            return;
        }

        // Partner offset in whole blocks; the pose is already at this block's origin.
        float dx = connectedTo.getX() - be.getBlockPos().getX();
        float dy = connectedTo.getY() - be.getBlockPos().getY();
        float dz = connectedTo.getZ() - be.getBlockPos().getZ();

        float[] faceCenter = getFaceCenter(be.getBlockState());
        VertexConsumer lineBuffer = buffer.getBuffer(RenderType.lines());
        Matrix4f pose = ms.last().pose();

        float cx = faceCenter[0];
        float cy = faceCenter[1];
        float cz = faceCenter[2];

        // Aims at the partner block's centre. For example, a partner three blocks east gives (3.5,
        // 0.5, 0.5), and an EAST-facing block starts at (1, 0.5, 0.5).
        float tx = dx + 0.5f;
        float ty = dy + 0.5f;
        float tz = dz + 0.5f;

        drawWireLine(pose, lineBuffer, cx, cy, cz, tx, ty, tz, light);
        drawWireLine(pose, lineBuffer, cx + WIRE_RADIUS, cy, cz, tx + WIRE_RADIUS, ty, tz, light);
        drawWireLine(pose, lineBuffer, cx - WIRE_RADIUS, cy, cz, tx - WIRE_RADIUS, ty, tz, light);
        drawWireLine(pose, lineBuffer, cx, cy, cz + WIRE_RADIUS, tx, ty, tz + WIRE_RADIUS, light);
        drawWireLine(pose, lineBuffer, cx, cy, cz - WIRE_RADIUS, tx, ty, tz - WIRE_RADIUS, light);
    }

    private static float[] getFaceCenter(BlockState state) {
        // Face centre in block-local coordinates for the block's FACING direction.
        return switch (state.getValue(WirelessPipelineBlock.FACING)) {
            case DOWN -> new float[]{0.5f, 0.0f, 0.5f};
            case UP -> new float[]{0.5f, 1.0f, 0.5f};
            case NORTH -> new float[]{0.5f, 0.5f, 0.0f};
            case SOUTH -> new float[]{0.5f, 0.5f, 1.0f};
            case WEST -> new float[]{0.0f, 0.5f, 0.5f};
            case EAST -> new float[]{1.0f, 0.5f, 0.5f};
        };
    }

    private static void drawWireLine(Matrix4f pose, VertexConsumer buffer, float x1, float y1, float z1, float x2, float y2, float z2, int light) {
        // The lines render type widens a line across its normal, so both ends take the line's own
        // direction as their normal.
        float length = (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1) + (z2 - z1) * (z2 - z1));
        float nx = (x2 - x1) / length;
        float ny = (y2 - y1) / length;
        float nz = (z2 - z1) / length;
        // The colour shades from orange at the start to a lighter orange at the end.
        buffer.addVertex(pose, x1, y1, z1)
                .setColor(255, 110, 20, 255)
                .setNormal(nx, ny, nz)
                .setLight(light);
        buffer.addVertex(pose, x2, y2, z2)
                .setColor(255, 175, 40, 255)
                .setNormal(nx, ny, nz)
                .setLight(light);
    }

    @Override
    public AABB getRenderBoundingBox(WirelessPipelineBlockEntity be) {
        BlockPos connectedTo = be.getConnectedTo();
        if (connectedTo == null) {
            return BlockEntityRenderer.super.getRenderBoundingBox(be);
        }

        BlockPos start = be.getBlockPos();
        // Spans both blocks fully. For example, a start at (0,0,0) and a partner at (3,1,-2) give
        // a box from (0,0,-2) to (4,2,1).
        return new AABB(
                Math.min(start.getX(), connectedTo.getX()),
                Math.min(start.getY(), connectedTo.getY()),
                Math.min(start.getZ(), connectedTo.getZ()),
                Math.max(start.getX(), connectedTo.getX()) + 1,
                Math.max(start.getY(), connectedTo.getY()) + 1,
                Math.max(start.getZ(), connectedTo.getZ()) + 1
        );
    }
}
