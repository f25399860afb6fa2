// Stand-in of Registrate for this project: builds an item entry.
package com.tterrag.registrate.builders;

import com.simibubi.create.foundation.data.CreateRegistrate;
import com.tterrag.registrate.util.entry.ItemEntry;
import com.tterrag.registrate.util.nullness.NonNullFunction;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;

public class ItemBuilder<T extends Item, P> {
    private final CreateRegistrate owner;
    private final String name;
    private final NonNullFunction<Item.Properties, T> factory;

    public ItemBuilder(CreateRegistrate owner, String name, NonNullFunction<Item.Properties, T> factory) {
        this.owner = owner;
        this.name = name;
        this.factory = factory;
    }

    public ItemEntry<T> register() {
        // Always passes fresh Item.Properties; Registrate's builder lets properties be changed
        // first.
        return new ItemEntry<>(owner.addRegistration(Registries.ITEM, name, () -> factory.apply(new Item.Properties())));
    }
}
