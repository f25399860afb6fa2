// Stand-in of Create and Registrate for this project: makes a mod's entries and registers them when their registry's event fires.
package com.simibubi.create.foundation.data;

import com.tterrag.registrate.builders.BlockBuilder;
import com.tterrag.registrate.builders.BlockEntityBuilder;
import com.tterrag.registrate.builders.ItemBuilder;
import com.tterrag.registrate.util.nullness.NonNullFunction;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Knows only blocks, items and block entities through builders; Registrate's other entry kinds,
 * such as fluids and entities, have no builder here.
 */
public class CreateRegistrate {
    private final String modid;
    private final List<Registration<?>> registrations = new ArrayList<>();

    protected CreateRegistrate(String modid) {
        this.modid = modid;
    }

    public static CreateRegistrate create(String modid) {
        return new CreateRegistrate(modid);
    }

    /** The tab that new items join by themselves; the stand-in adds none, as with null. */
    public CreateRegistrate defaultCreativeTab(ResourceKey<CreativeModeTab> tab) {
        return this;
    }

    public CreateRegistrate registerEventListeners(IEventBus bus) {
        bus.addListener(RegisterEvent.class, this::onRegister);
        return this;
    }

    public <T extends Block> BlockBuilder<T, CreateRegistrate> block(String name, NonNullFunction<BlockBehaviour.Properties, T> factory) {
        return new BlockBuilder<>(this, name, factory);
    }

    public <T extends Item> ItemBuilder<T, CreateRegistrate> item(String name, NonNullFunction<Item.Properties, T> factory) {
        return new ItemBuilder<>(this, name, factory);
    }

    public <T extends BlockEntity> BlockEntityBuilder<T, CreateRegistrate> blockEntity(String name, BlockEntityBuilder.BlockEntityFactory<T> factory) {
        return new BlockEntityBuilder<>(this, name, factory);
    }

    /** The entry is made when the registry's event fires, and not before. */
    public <R> ResourceKey<R> addRegistration(ResourceKey<? extends Registry<R>> type, String name, Supplier<? extends R> creator) {
        ResourceKey<R> key = ResourceKey.create(type, ResourceLocation.fromNamespaceAndPath(modid, name));
        registrations.add(new Registration<>(type, key.location(), creator));
        return key;
    }

    private void onRegister(RegisterEvent event) {
        registrations.forEach(registration -> registration.register(event));
    }

    private record Registration<R>(ResourceKey<? extends Registry<R>> type, ResourceLocation id, Supplier<? extends R> creator) {
        void register(RegisterEvent event) {
            event.register(type, id, creator::get);
        }
    }
}
