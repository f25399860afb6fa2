// Stand-in of Minecraft for this project: records each vertex drawn, so that it can be read back.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/**
 * Minecraft's BufferBuilder writes vertices into a byte buffer in a vertex format; this stub keeps
 * Vertex objects and has no format.
 */
public class BufferBuilder implements VertexConsumer {
    private final List<Vertex> vertices = new ArrayList<>();

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        vertices.add(new Vertex(x, y, z));
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        last().color = new int[] {red, green, blue, alpha};
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        last().normal = new float[] {x, y, z};
        return this;
    }

    @Override
    public VertexConsumer setLight(int packedLight) {
        last().light = packedLight;
        return this;
    }

    public List<Vertex> vertices() {
        return vertices;
    }

    private Vertex last() {
        return vertices.get(vertices.size() - 1);
    }

    public static final class Vertex {
        public final float x;
        public final float y;
        public final float z;
        public int[] color;
        public float[] normal;
        public int light;

        Vertex(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }
}
