// Stand-in of Minecraft for this project: a chunk's blocks and block entities.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;

public abstract class ChunkAccess {
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    protected ChunkAccess(ChunkPos chunkPos) {
    }

    public Set<BlockPos> getBlockEntitiesPos() {
        // This returns a live view, while Minecraft returns a new set that also holds pending
        // positions.
        return blockEntities.keySet();
    }

    public abstract LevelAccessor getWorldForge();
}
