// Stand-in of Registrate for this project: builds a block entity type entry.
package com.tterrag.registrate.builders;

import com.simibubi.create.foundation.data.CreateRegistrate;
import com.tterrag.registrate.util.entry.BlockEntityEntry;
import com.tterrag.registrate.util.nullness.NonNullSupplier;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Has no renderer method, unlike Registrate's builder, which can attach a block entity renderer.
 */
public class BlockEntityBuilder<T extends BlockEntity, P> {
    private final CreateRegistrate owner;
    private final String name;
    private final BlockEntityFactory<T> factory;
    private final List<NonNullSupplier<? extends Block>> validBlocks = new ArrayList<>();
    private BlockEntityEntry<T> entry;

    public BlockEntityBuilder(CreateRegistrate owner, String name, BlockEntityFactory<T> factory) {
        this.owner = owner;
        this.name = name;
        this.factory = factory;
    }

    @SafeVarargs
    public final BlockEntityBuilder<T, P> validBlocks(NonNullSupplier<? extends Block>... blocks) {
        validBlocks.addAll(List.of(blocks));
        return this;
    }

    public BlockEntityEntry<T> register() {
        entry = new BlockEntityEntry<>(owner.addRegistration(Registries.BLOCK_ENTITY_TYPE, name, this::createType));
        return entry;
    }

    /** Runs at registration, after the valid blocks are registered. */
    private BlockEntityType<T> createType() {
        Set<Block> blocks = new HashSet<>();
        validBlocks.forEach(block -> blocks.add(block.get()));
        return new BlockEntityType<>((pos, state) -> factory.create(entry.get(), pos, state), blocks);
    }

    @FunctionalInterface
    public interface BlockEntityFactory<T extends BlockEntity> {
        T create(BlockEntityType<T> type, BlockPos pos, BlockState state);
    }
}
