// Stand-in of Create for this project: a turning block's speed and source; Create's kinetic solver is not rebuilt.
package com.simibubi.create.content.kinetics.base;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class KineticBlockEntity extends BlockEntity {
    public BlockPos source;
    protected float speed;

    public KineticBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * Returns the stored speed as is; Create's gives zero while the network is overstressed.
     */
    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public boolean hasSource() {
        return source != null;
    }

    /**
     * Stores the position without checks; Create's also joins the source's network and drops a
     * source that holds no kinetic block entity.
     */
    public void setSource(BlockPos source) {
        this.source = source;
    }

    public void removeSource() {
        source = null;
        speed = 0;
    }

    /** Joining or leaving a kinetic network propagates nothing in the stand-in. */
    public void attachKinetics() {
    }

    public void detachKinetics() {
    }

    public List<BlockPos> addPropagationLocations(IRotate block, BlockState state, List<BlockPos> neighbours) {
        return neighbours;
    }

    public void sendData() {
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    protected void write(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {
        compound.put("Speed", new FloatTag(speed));
        if (source != null) {
            CompoundTag sourceTag = new CompoundTag();
            sourceTag.putInt("X", source.getX());
            sourceTag.putInt("Y", source.getY());
            sourceTag.putInt("Z", source.getZ());
            compound.put("Source", sourceTag);
        }
    }

    protected void read(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {
        speed = compound.get("Speed") instanceof FloatTag tag ? tag.value() : 0;
        CompoundTag sourceTag = compound.getCompound("Source");
        source = compound.contains("Source") ? new BlockPos(sourceTag.getInt("X"), sourceTag.getInt("Y"), sourceTag.getInt("Z")) : null;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        write(tag, registries, false);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        read(tag, registries, false);
    }
}
