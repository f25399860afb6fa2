// Stand-in of Minecraft for this project: the vanilla items the mod uses.
package net.minecraft.world.item;

public final class Items {
    public static final Item AIR = new Item(new Item.Properties());
    public static final Item SHEARS = new Item(new Item.Properties());

    private Items() {
    }
}
