package com.sollatra.mod.cvjoint;

import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.foundation.block.IBE;
import com.sollatra.mod.registry.BlockEntityRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * One end of a CV joint. It sits on the block it is attached to, FACING pointing away from it, and
 * turns on FACING's axis with a shaft on both faces of that axis.
 */
public class CvJointBlock extends DirectionalKineticBlock implements IBE<CvJointBlockEntity> {
	public CvJointBlock(Properties properties) {
		super(properties);
	}

	/**
	 * The face towards the block this joint is attached to. For example, a joint facing UP is
	 * attached to the block below it.
	 */
	public static Direction getAttachedFace(BlockState state) {
		return state.getValue(FACING).getOpposite();
	}

	@Override
	public Direction.Axis getRotationAxis(BlockState state) {
		return state.getValue(FACING).getAxis();
	}

	@Override
	public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
		return face.getAxis() == getRotationAxis(state);
	}

	/**
	 * Removing the joint unlinks its partner too, unless the block is only changing state.
	 */
	@Override
	protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
		if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof CvJointBlockEntity joint)
			joint.disconnectPartner();
		super.onRemove(state, level, pos, newState, movedByPiston);
	}

	@Override
	public Class<CvJointBlockEntity> getBlockEntityClass() {
		return CvJointBlockEntity.class;
	}

	@Override
	public BlockEntityType<? extends CvJointBlockEntity> getBlockEntityType() {
		return BlockEntityRegistry.WIRELESS_STRESS.get();
	}
}
