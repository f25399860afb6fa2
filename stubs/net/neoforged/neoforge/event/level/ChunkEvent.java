// Stand-in of NeoForge for this project: fired when a chunk loads.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.neoforged.bus.api.Event;

public abstract class ChunkEvent extends Event {
    private final ChunkAccess chunk;

    protected ChunkEvent(ChunkAccess chunk) {
        this.chunk = chunk;
    }

    public ChunkAccess getChunk() {
        return chunk;
    }

    public LevelAccessor getLevel() {
        return chunk.getWorldForge();
    }

    public static class Load extends ChunkEvent {
        /**
         * newChunk is dropped in this stub; NeoForge's event returns it from isNewChunk.
         */
        public Load(ChunkAccess chunk, boolean newChunk) {
            super(chunk);
        }
    }
}
