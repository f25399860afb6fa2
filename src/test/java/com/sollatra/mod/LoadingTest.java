/*
 * Checks what the mod registered once it has loaded: two blocks, four tool items, and two block
 * entity types that accept those blocks. It also checks a creative tab holding the tools, four
 * network payload types, and the renderers for both block entity types. Every check reads from the
 * game's registries, so the static block must load the mod before any test runs.
 */
package com.sollatra.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sollatra.mod.cvjoint.CvJointBlock;
import com.sollatra.mod.cvjoint.CvJointItem;
import com.sollatra.mod.cvjoint.CvJointNetworkPayload;
import com.sollatra.mod.cvjoint.CvJointRenderer;
import com.sollatra.mod.cvjoint.oneway.OneWayCvJointItem;
import com.sollatra.mod.cvjoint.oneway.OneWayCvJointNetworkPayload;
import com.sollatra.mod.pipeline.WirelessPipelineBlock;
import com.sollatra.mod.pipeline.WirelessPipelineItem;
import com.sollatra.mod.pipeline.WirelessPipelineNetworkPayload;
import com.sollatra.mod.pipeline.WirelessPipelineRenderer;
import com.sollatra.mod.pump.WirelessCablePumpItem;
import com.sollatra.mod.pump.WirelessCablePumpNetworkPayload;

import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;

class LoadingTest {
    static {
        // Creating a TestWorld runs its static initialiser, which loads the mod; the world itself
        // is not kept.
        new TestWorld();
    }

    @Test
    void theLoadedModRegistersItsContent() {
        // The ids "sollatra" and "wirelesspipeline" each name a block, a tool item and a block
        // entity type.
        Block joint = BuiltInRegistries.BLOCK.get(SollaTra.asResource("sollatra"));
        Block pipeline = BuiltInRegistries.BLOCK.get(SollaTra.asResource("wirelesspipeline"));
        assertInstanceOf(CvJointBlock.class, joint);
        assertInstanceOf(WirelessPipelineBlock.class, pipeline);

        Item jointTool = TestWorld.item("sollatra");
        Item oneWayTool = TestWorld.item("wirelessonewaycable");
        Item pipelineTool = TestWorld.item("wirelesspipeline");
        Item pumpTool = TestWorld.item("wirelesscablepump");
        assertInstanceOf(CvJointItem.class, jointTool);
        assertInstanceOf(OneWayCvJointItem.class, oneWayTool);
        assertInstanceOf(WirelessPipelineItem.class, pipelineTool);
        assertInstanceOf(WirelessCablePumpItem.class, pumpTool);

        BlockEntityType<?> jointType = BuiltInRegistries.BLOCK_ENTITY_TYPE.get(SollaTra.asResource("sollatra"));
        BlockEntityType<?> pipelineType = BuiltInRegistries.BLOCK_ENTITY_TYPE.get(SollaTra.asResource("wirelesspipeline"));
        // isValid confirms each type accepts its block's default state.
        assertTrue(jointType.isValid(joint.defaultBlockState()));
        assertTrue(pipelineType.isValid(pipeline.defaultBlockState()));

        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(SollaTra.asResource("main"));
        assertEquals("SollaTra", tab.getDisplayName().getString());
        // buildContents must run first; until it does, getDisplayItems holds nothing.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false, null));
        // List equality also fixes the order: joint, one-way, pipeline, pump.
        assertEquals(List.of(jointTool, oneWayTool, pipelineTool, pumpTool),
            tab.getDisplayItems().stream().map(ItemStack::getItem).toList());

        assertTrue(NetworkRegistry.isRegistered(CvJointNetworkPayload.TYPE));
        assertTrue(NetworkRegistry.isRegistered(OneWayCvJointNetworkPayload.TYPE));
        assertTrue(NetworkRegistry.isRegistered(WirelessPipelineNetworkPayload.TYPE));
        assertTrue(NetworkRegistry.isRegistered(WirelessCablePumpNetworkPayload.TYPE));

        // A fresh context builds every registered renderer, keyed by block entity type, so the
        // mod's two types must map to its renderer classes.
        Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers =
            BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context());
        assertInstanceOf(CvJointRenderer.class, renderers.get(jointType));
        assertInstanceOf(WirelessPipelineRenderer.class, renderers.get(pipelineType));
    }
}
