// Stand-in of Minecraft for this project: a fluid type.
package net.minecraft.world.level.material;

public class Fluid {
}
