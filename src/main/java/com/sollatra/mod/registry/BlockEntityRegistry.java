/*
 * Registers the two block entity types through the shared Registrate instance, each tied by
 * validBlocks to its block from BlockRegistry so the type is accepted only on that block.
 */
package com.sollatra.mod.registry;

import com.tterrag.registrate.util.entry.BlockEntityEntry;
import com.sollatra.mod.SollaTra;
import com.sollatra.mod.cvjoint.CvJointBlockEntity;
import com.sollatra.mod.pipeline.WirelessPipelineBlockEntity;

public class BlockEntityRegistry {
    public static final BlockEntityEntry<CvJointBlockEntity> WIRELESS_STRESS = SollaTra.REGISTRATE.blockEntity("sollatra", CvJointBlockEntity::new).validBlocks(BlockRegistry.WIRELESS_STRESS).register();
    public static final BlockEntityEntry<WirelessPipelineBlockEntity> WIRELESS_PIPELINE = SollaTra.REGISTRATE.blockEntity("wirelesspipeline", WirelessPipelineBlockEntity::new).validBlocks(BlockRegistry.WIRELESS_PIPELINE).register();

    /**
     * Calling it forces class initialization, which runs the static registrations above.
     */
    public static void register() {
    }
}
