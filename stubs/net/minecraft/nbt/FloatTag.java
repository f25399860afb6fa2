// Stand-in of Minecraft for this project: a float NBT value.
package net.minecraft.nbt;

public record FloatTag(float value) implements Tag {
    @Override
    public byte getId() {
        return 5;
    }

    @Override
    public FloatTag copy() {
        return this;
    }
}
