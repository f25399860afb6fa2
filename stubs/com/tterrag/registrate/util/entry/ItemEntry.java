// Stand-in of Registrate for this project: a registered item.
package com.tterrag.registrate.util.entry;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

public class ItemEntry<T extends Item> extends RegistryEntry<Item, T> {
    public ItemEntry(ResourceKey<Item> key) {
        super(key);
    }
}
