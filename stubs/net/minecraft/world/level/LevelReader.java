// Stand-in of Minecraft for this project: read access to a level.
package net.minecraft.world.level;

public interface LevelReader {
}
