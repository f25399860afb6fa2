// Stand-in of Minecraft for this project: the outcome of a use.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, PASS
}
