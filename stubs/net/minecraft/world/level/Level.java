// Stand-in of Minecraft for this project: a level of blocks and block entities, kept by chunk.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.capabilities.BlockCapability;

public abstract class Level implements LevelAccessor {
    public final boolean isClientSide;
    private final Map<ChunkPos, LevelChunk> chunks = new HashMap<>();
    private final Set<ChunkPos> unloadedChunks = new HashSet<>();

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return chunks.computeIfAbsent(new ChunkPos(pos), chunkPos -> new LevelChunk(this, chunkPos));
    }

    public boolean hasChunkAt(BlockPos pos) {
        return !unloadedChunks.contains(new ChunkPos(pos));
    }

    /** The stand-in's way for the host to unload a chunk, or load it again: its blocks stay. */
    public void setChunkLoaded(ChunkPos pos, boolean loaded) {
        if (loaded) {
            unloadedChunks.remove(pos);
        } else {
            unloadedChunks.add(pos);
        }
    }

    public BlockState getBlockState(BlockPos pos) {
        return getChunkAt(pos).getBlockState(pos);
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return getChunkAt(pos).getBlockEntity(pos);
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    /**
     * The old block's onRemove runs first. A block entity that stays is handed the new state; a
     * block that makes one gets a new one.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockPos at = pos.immutable();
        LevelChunk chunk = getChunkAt(at);
        BlockState old = chunk.getBlockState(at);
        if (old.equals(state)) {
            return false;
        }
        old.onRemove(this, at, state, false);
        chunk.setBlockState(at, state, false);
        BlockEntity blockEntity = chunk.getBlockEntity(at);
        if (blockEntity != null) {
            blockEntity.setBlockState(state);
        } else if (state.getBlock() instanceof EntityBlock entityBlock) {
            blockEntity = entityBlock.newBlockEntity(at, state);
            if (blockEntity != null) {
                blockEntity.setLevel(this);
                chunk.setBlockEntity(blockEntity);
            }
        }
        return true;
    }

    public void removeBlockEntity(BlockPos pos) {
        getChunkAt(pos).removeBlockEntity(pos);
    }

    /** Neighbour updates: the stand-in has no neighbour logic to run. */
    public void blockUpdated(BlockPos pos, Block block) {
    }

    /** Sends a block's update to clients; the stand-in's client shares this level, so nothing is sent. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        return capability.getCapability(this, pos, getBlockState(pos), getBlockEntity(pos), context);
    }
}
