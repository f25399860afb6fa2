// Stand-in of Minecraft for this project: a level on the server, with its saved data and players.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.capabilities.ICapabilityInvalidationListener;

public class ServerLevel extends Level {
    private final DimensionDataStorage dataStorage;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<BlockPos, List<ICapabilityInvalidationListener>> capabilityListeners = new HashMap<>();

    public ServerLevel() {
        this(new DimensionDataStorage(new CompoundTag(), null));
    }

    public ServerLevel(DimensionDataStorage dataStorage) {
        super(false);
        this.dataStorage = dataStorage;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public List<ServerPlayer> players() {
        return players;
    }

    /**
     * Only appends to the list; Minecraft's also adds the player to the level's entities and
     * tracking.
     */
    public void addNewPlayer(ServerPlayer player) {
        players.add(player);
    }

    public void registerCapabilityListener(BlockPos pos, ICapabilityInvalidationListener listener) {
        capabilityListeners.computeIfAbsent(pos.immutable(), unused -> new ArrayList<>()).add(listener);
    }

    /** Tells each listener at pos; one that answers false is dropped. */
    public void invalidateCapabilities(BlockPos pos) {
        List<ICapabilityInvalidationListener> listeners = capabilityListeners.get(pos);
        if (listeners != null) {
            listeners.removeIf(listener -> !listener.onInvalidate());
        }
    }
}
