// Stand-in of Minecraft for this project: access to a level, as events hand it on.
package net.minecraft.world.level;

public interface LevelAccessor extends LevelReader {
}
