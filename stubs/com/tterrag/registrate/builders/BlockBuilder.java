// Stand-in of Registrate for this project: builds a block entry.
package com.tterrag.registrate.builders;

import com.simibubi.create.foundation.data.CreateRegistrate;
import com.tterrag.registrate.util.entry.BlockEntry;
import com.tterrag.registrate.util.nullness.NonNullFunction;
import com.tterrag.registrate.util.nullness.NonNullSupplier;
import com.tterrag.registrate.util.nullness.NonNullUnaryOperator;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Offers only properties, initial properties, tag, lang and register; Registrate's builder has
 * more, such as item, blockstate and loot.
 */
public class BlockBuilder<T extends Block, P> {
    private final CreateRegistrate owner;
    private final String name;
    private final NonNullFunction<BlockBehaviour.Properties, T> factory;
    private NonNullSupplier<BlockBehaviour.Properties> initialProperties = BlockBehaviour.Properties::of;
    private NonNullUnaryOperator<BlockBehaviour.Properties> propertiesCallback = properties -> properties;

    public BlockBuilder(CreateRegistrate owner, String name, NonNullFunction<BlockBehaviour.Properties, T> factory) {
        this.owner = owner;
        this.name = name;
        this.factory = factory;
    }

    public BlockBuilder<T, P> initialProperties(NonNullSupplier<? extends Block> block) {
        initialProperties = () -> BlockBehaviour.Properties.ofFullCopy(block.get());
        return this;
    }

    public BlockBuilder<T, P> properties(NonNullUnaryOperator<BlockBehaviour.Properties> func) {
        NonNullUnaryOperator<BlockBehaviour.Properties> before = propertiesCallback;
        propertiesCallback = properties -> func.apply(before.apply(properties));
        return this;
    }

    /** Tags and names are data generation's part, which the stand-in does not run. */
    @SafeVarargs
    public final BlockBuilder<T, P> tag(TagKey<Block>... tags) {
        return this;
    }

    public BlockBuilder<T, P> lang(String name) {
        return this;
    }

    public BlockEntry<T> register() {
        return new BlockEntry<>(owner.addRegistration(Registries.BLOCK, name,
            () -> factory.apply(propertiesCallback.apply(initialProperties.get()))));
    }
}
