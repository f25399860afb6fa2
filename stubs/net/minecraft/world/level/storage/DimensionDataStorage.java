// Stand-in of Minecraft for this project: a level's saved data by name, as the world's data folder keeps it.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final CompoundTag saved;
    private final HolderLookup.Provider registries;

    /** saved holds what an earlier save() gave: one entry a name, its data under "data". */
    public DimensionDataStorage(CompoundTag saved, HolderLookup.Provider registries) {
        this.saved = saved;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = (T) cache.get(name);
        if (data == null) {
            data = saved.contains(name)
                ? factory.deserializer().apply(saved.getCompound(name).getCompound("data"), registries)
                : factory.constructor().get();
            cache.put(name, data);
        }
        return data;
    }

    /** Writes each entry that changed since it was last written, as the game does when it saves the world. */
    public CompoundTag save() {
        CompoundTag all = saved.copy();
        cache.forEach((name, data) -> {
            if (!data.isDirty()) {
                return;
            }
            CompoundTag entry = new CompoundTag();
            entry.put("data", data.save(new CompoundTag(), registries));
            all.put(name, entry);
            data.setDirty(false);
        });
        return all;
    }
}
