// Stand-in of Minecraft for this project: the data of one block, with NeoForge's persistent data.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    private static final String PERSISTENT_DATA_KEY = "NeoForgeData";

    protected final BlockPos worldPosition;
    protected Level level;
    private BlockState blockState;
    private CompoundTag persistentData;

    /**
     * The type argument is ignored here, while Minecraft's block entity keeps it and returns it
     * from getType.
     */
    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        this.worldPosition = pos.immutable();
        this.blockState = blockState;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public void setBlockState(BlockState blockState) {
        this.blockState = blockState;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    /** Marks the chunk as needing a save; the stand-in saves on request only. */
    public void setChanged() {
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    }

    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    }

    public final void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) {
        if (tag.contains(PERSISTENT_DATA_KEY, CompoundTag.TAG_COMPOUND)) {
            persistentData = tag.getCompound(PERSISTENT_DATA_KEY).copy();
        }
        loadAdditional(tag, registries);
    }

    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        if (persistentData != null) {
            tag.put(PERSISTENT_DATA_KEY, persistentData.copy());
        }
        return tag;
    }

    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return new CompoundTag();
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return null;
    }
}
