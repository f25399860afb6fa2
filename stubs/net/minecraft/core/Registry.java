// Stand-in of Minecraft for this project: a registry of game objects by id.
package net.minecraft.core;

import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> {
    ResourceKey<? extends Registry<T>> key();

    T get(ResourceLocation id);

    Stream<T> stream();
}
