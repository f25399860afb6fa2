/*
 * Bootstraps the mod. NeoForge constructs the @Mod class with the mod event bus, and the
 * constructor registers creative tabs, Registrate content, blocks and block entities, then hooks
 * payload and capability registration onto that bus. Four network systems each get the same five
 * game-bus listeners: level ticks, chunk loads, entity placement, block right-clicks and player
 * logins. Their sync payloads travel only from server to client, where each one lands in its own
 * client cache, which SollaTraClient reads to draw highlights. Client-only wiring runs only
 * outside a dedicated server.
 */
package com.sollatra.mod;

import com.simibubi.create.foundation.data.CreateRegistrate;
import com.sollatra.mod.cvjoint.CvJointClientNetworkCache;
import com.sollatra.mod.cvjoint.CvJointNetworkEvents;
import com.sollatra.mod.cvjoint.CvJointNetworkPayload;
import com.sollatra.mod.cvjoint.oneway.OneWayCvJointClientNetworkCache;
import com.sollatra.mod.cvjoint.oneway.OneWayCvJointNetworkEvents;
import com.sollatra.mod.cvjoint.oneway.OneWayCvJointNetworkPayload;
import com.sollatra.mod.pipeline.WirelessPipelineCapabilities;
import com.sollatra.mod.pipeline.WirelessPipelineClientNetworkCache;
import com.sollatra.mod.pipeline.WirelessPipelineNetworkEvents;
import com.sollatra.mod.pipeline.WirelessPipelineNetworkPayload;
import com.sollatra.mod.pump.WirelessCablePumpClientNetworkCache;
import com.sollatra.mod.pump.WirelessCablePumpNetworkEvents;
import com.sollatra.mod.pump.WirelessCablePumpNetworkPayload;
import com.sollatra.mod.registry.BlockEntityRegistry;
import com.sollatra.mod.registry.BlockRegistry;
import com.sollatra.mod.registry.CreativeTabRegistry;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.jetbrains.annotations.NotNull;

@Mod(SollaTra.MOD_ID)
public class SollaTra {
    public static final String MOD_ID = "sollatra";
    /**
     * Created when the class loads, before the constructor runs; it only receives registry events
     * once the constructor calls registerEventListeners.
     */
    public static final CreateRegistrate REGISTRATE = CreateRegistrate.create(MOD_ID);

    public SollaTra(IEventBus modEventBus, ModContainer modContainer) {
        CreativeTabRegistry.CREATIVE_MODE_TABS.register(modEventBus);
        // The cast picks the defaultCreativeTab overload that takes a ResourceKey for the null
        // argument.
        REGISTRATE.defaultCreativeTab((ResourceKey<CreativeModeTab>) null);
        // This and the two register calls below must run in the constructor, while the mod bus
        // still accepts listeners and before it fires the registry events that create the entries.
        REGISTRATE.registerEventListeners(modEventBus);
        BlockRegistry.register();
        BlockEntityRegistry.register();

        // Mod-bus listeners fire during loading: payload types are declared through
        // registerPayloads, and capabilities through WirelessPipelineCapabilities.
        modEventBus.addListener(this::registerPayloads);
        modEventBus.addListener(WirelessPipelineCapabilities::register);
        // Twenty game-bus listeners, since each of the four network event classes gets the same
        // five hooks; a new hook for one system needs its own line here.
        NeoForge.EVENT_BUS.addListener(CvJointNetworkEvents::onLevelTick);
        NeoForge.EVENT_BUS.addListener(CvJointNetworkEvents::onChunkLoad);
        NeoForge.EVENT_BUS.addListener(CvJointNetworkEvents::onEntityPlace);
        NeoForge.EVENT_BUS.addListener(CvJointNetworkEvents::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(CvJointNetworkEvents::onPlayerLoggedIn);
        NeoForge.EVENT_BUS.addListener(OneWayCvJointNetworkEvents::onLevelTick);
        NeoForge.EVENT_BUS.addListener(OneWayCvJointNetworkEvents::onChunkLoad);
        NeoForge.EVENT_BUS.addListener(OneWayCvJointNetworkEvents::onEntityPlace);
        NeoForge.EVENT_BUS.addListener(OneWayCvJointNetworkEvents::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(OneWayCvJointNetworkEvents::onPlayerLoggedIn);
        NeoForge.EVENT_BUS.addListener(WirelessPipelineNetworkEvents::onLevelTick);
        NeoForge.EVENT_BUS.addListener(WirelessPipelineNetworkEvents::onChunkLoad);
        NeoForge.EVENT_BUS.addListener(WirelessPipelineNetworkEvents::onEntityPlace);
        NeoForge.EVENT_BUS.addListener(WirelessPipelineNetworkEvents::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(WirelessPipelineNetworkEvents::onPlayerLoggedIn);
        NeoForge.EVENT_BUS.addListener(WirelessCablePumpNetworkEvents::onLevelTick);
        NeoForge.EVENT_BUS.addListener(WirelessCablePumpNetworkEvents::onChunkLoad);
        NeoForge.EVENT_BUS.addListener(WirelessCablePumpNetworkEvents::onEntityPlace);
        NeoForge.EVENT_BUS.addListener(WirelessCablePumpNetworkEvents::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(WirelessCablePumpNetworkEvents::onPlayerLoggedIn);

        // SollaTraClient uses client-only classes. It is only loaded when this branch runs,
        // so a dedicated server never touches it.
        if (!FMLEnvironment.dist.isDedicatedServer()) {
            SollaTraClient.register(modEventBus);
        }
    }

    /**
     * Declares four server-to-client payloads, all under network version "1". Each handler ignores
     * the context and hands the decoded payload to the matching client cache's handleSync.
     * NeoForge compares the version string between the two sides, so it should rise together with
     * any change to a STREAM_CODEC.
     */
    private void registerPayloads(RegisterPayloadHandlersEvent event) {
        event.registrar("1").playToClient(
                CvJointNetworkPayload.TYPE,
                CvJointNetworkPayload.STREAM_CODEC,
                (payload, context) -> CvJointClientNetworkCache.handleSync(payload));
        event.registrar("1").playToClient(
                OneWayCvJointNetworkPayload.TYPE,
                OneWayCvJointNetworkPayload.STREAM_CODEC,
                (payload, context) -> OneWayCvJointClientNetworkCache.handleSync(payload));
        event.registrar("1").playToClient(
                WirelessPipelineNetworkPayload.TYPE,
                WirelessPipelineNetworkPayload.STREAM_CODEC,
                (payload, context) -> WirelessPipelineClientNetworkCache.handleSync(payload));
        event.registrar("1").playToClient(
                WirelessCablePumpNetworkPayload.TYPE,
                WirelessCablePumpNetworkPayload.STREAM_CODEC,
                (payload, context) -> WirelessCablePumpClientNetworkCache.handleSync(payload));
    }

    /**
     * Returns a non-null id in the mod's namespace; the path is passed through unchanged, so it
     * must already be a valid resource path.
     */
    @NotNull
    public static ResourceLocation asResource(@NotNull String path) {
        // Builds an id in this mod's namespace; for example, asResource("foo") gives
        // sollatra:foo.
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }

    /**
     * Wraps the key as given, with no namespace prefix, so callers pass the full translation key.
     */
    public static Component asTranslatable(String key) {
        return Component.translatable(key);
    }
}
