// Stand-in of Minecraft for this project: a registry that keeps its entries in registration order.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byLocation = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /**
     * Only a repeated id is refused; this stub never freezes and allows the same value twice,
     * where Minecraft throws for both.
     */
    public T register(ResourceKey<T> id, T value) {
        if (byLocation.containsKey(id.location())) {
            throw new IllegalStateException("Adding duplicate key '" + id + "' to registry");
        }
        byLocation.put(id.location(), value);
        return value;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public T get(ResourceLocation id) {
        return byLocation.get(id);
    }

    @Override
    public Stream<T> stream() {
        return byLocation.values().stream();
    }
}
