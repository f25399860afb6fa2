// Stand-in of Minecraft for this project: how vertices are drawn, here only by name.
package net.minecraft.client.renderer;

public class RenderType {
    private static final RenderType LINES = new RenderType();

    public static RenderType lines() {
        return LINES;
    }
}
