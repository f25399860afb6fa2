// Stand-in of Minecraft for this project: the type of one item data component.
package net.minecraft.core.component;

public final class DataComponentType<T> {
}
