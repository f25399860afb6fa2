// Stand-in of Minecraft for this project: one NBT value.
package net.minecraft.nbt;

public interface Tag {
    int TAG_INT = 3;
    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;

    byte getId();

    Tag copy();
}
