/*
 * Builds one creative tab through a NeoForge deferred register under the sollatra namespace,
 * filled with the four items from BlockRegistry.
 */
package com.sollatra.mod.registry;

import com.sollatra.mod.SollaTra;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class CreativeTabRegistry {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "sollatra");

    /**
     * Key built from the same path "main" as MAIN, for code that needs a registry key rather than
     * the holder.
     */
    public static final ResourceKey<CreativeModeTab> MAIN_KEY = ResourceKey.create(Registries.CREATIVE_MODE_TAB, SollaTra.asResource("main"));

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN = CREATIVE_MODE_TABS.register("main", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.sollatra"))
            .icon(() -> new ItemStack(BlockRegistry.WIRELESS_STRESS_ITEM.get()))
            .displayItems((parameters, output) -> {
                // The order of these accept calls sets the order the items appear in the tab.
                output.accept(BlockRegistry.WIRELESS_STRESS_ITEM.get());
                output.accept(BlockRegistry.WIRELESS_ONE_WAY_CABLE_ITEM.get());
                output.accept(BlockRegistry.WIRELESS_PIPELINE_ITEM.get());
                output.accept(BlockRegistry.WIRELESS_CABLE_PUMP_ITEM.get());
            })
            .build());
}
