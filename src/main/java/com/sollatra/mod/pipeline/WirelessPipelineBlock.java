/*
 * A plain block that records in its state which of the six directions its wire leaves from, and
 * that hosts a wireless pipeline block entity. When it is replaced by a different block, it has
 * that entity unlink its partner before the standard removal runs.
 */
package com.sollatra.mod.pipeline;

import com.simibubi.create.foundation.block.IBE;
import com.sollatra.mod.registry.BlockEntityRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/**
 * One end of a wireless pipeline. FACING is the side its wire leaves from.
 */
public class WirelessPipelineBlock extends Block implements IBE<WirelessPipelineBlockEntity> {
	public static final DirectionProperty FACING = BlockStateProperties.FACING;

	public WirelessPipelineBlock(Properties properties) {
		super(properties);
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		// Without FACING in the definition, states would not carry it, and setting it on a state
		// would throw.
		builder.add(FACING);
	}

	/**
	 * Removing the block unlinks its partner too, unless the block is only changing state.
	 */
	@Override
	protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
		// This runs before super.onRemove, which drops the block entity, so the entity can still
		// be reached here. The pattern match also skips positions that hold no pipeline entity.
		if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof WirelessPipelineBlockEntity pipeline) {
			pipeline.disconnectPartner();
		}
		super.onRemove(state, level, pos, newState, movedByPiston);
	}

	@Override
	public Class<WirelessPipelineBlockEntity> getBlockEntityClass() {
		return WirelessPipelineBlockEntity.class;
	}

	@Override
	public BlockEntityType<? extends WirelessPipelineBlockEntity> getBlockEntityType() {
		return BlockEntityRegistry.WIRELESS_PIPELINE.get();
	}
}
