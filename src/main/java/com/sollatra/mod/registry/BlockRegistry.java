/*
 * Declares the mod's blocks and items as static Registrate entries, which are built when this
 * class is first initialized. Both blocks start from Create's stone-like shared properties, then
 * drop occlusion and collision and carry Create's SAFE_NBT tag. The four items declared here are
 * the ones CreativeTabRegistry lists and uses for its icon.
 */
package com.sollatra.mod.registry;

import com.simibubi.create.AllTags;
import com.simibubi.create.foundation.data.SharedProperties;
import com.tterrag.registrate.util.entry.BlockEntry;
import com.tterrag.registrate.util.entry.ItemEntry;
import com.sollatra.mod.SollaTra;
import com.sollatra.mod.cvjoint.CvJointBlock;
import com.sollatra.mod.cvjoint.CvJointItem;
import com.sollatra.mod.cvjoint.oneway.OneWayCvJointItem;
import com.sollatra.mod.pipeline.WirelessPipelineBlock;
import com.sollatra.mod.pipeline.WirelessPipelineItem;
import com.sollatra.mod.pump.WirelessCablePumpItem;

public class BlockRegistry {
    public static final BlockEntry<CvJointBlock> WIRELESS_STRESS = SollaTra.REGISTRATE.block("sollatra", CvJointBlock::new)
            .initialProperties(SharedProperties::stone)
            .properties(p -> p.noOcclusion().noCollission())
            .tag(AllTags.AllBlockTags.SAFE_NBT.tag)
            .lang("sollatra")
            .register();

    public static final ItemEntry<CvJointItem> WIRELESS_STRESS_ITEM = SollaTra.REGISTRATE
            .item("sollatra", CvJointItem::new)
            .register();

    /**
     * Registered as a plain item with no block of its own here, as is the pump item below.
     */
    public static final ItemEntry<OneWayCvJointItem> WIRELESS_ONE_WAY_CABLE_ITEM = SollaTra.REGISTRATE
            .item("wirelessonewaycable", OneWayCvJointItem::new).register();


    public static final BlockEntry<WirelessPipelineBlock> WIRELESS_PIPELINE = SollaTra.REGISTRATE.block("wirelesspipeline", WirelessPipelineBlock::new)
            .initialProperties(SharedProperties::stone)
            .properties(p -> p.noOcclusion().noCollission())
            .tag(AllTags.AllBlockTags.SAFE_NBT.tag)
            .lang("wirelesspipeline")
            .register();
    public static final ItemEntry<WirelessPipelineItem> WIRELESS_PIPELINE_ITEM = SollaTra.REGISTRATE.item("wirelesspipeline", WirelessPipelineItem::new)
            .register();

    public static final ItemEntry<WirelessCablePumpItem> WIRELESS_CABLE_PUMP_ITEM = SollaTra.REGISTRATE
            .item("wirelesscablepump", WirelessCablePumpItem::new).register();

    /**
     * Calling it forces class initialization, so every static entry above gets registered.
     */
    public static void register() {
    }
}
