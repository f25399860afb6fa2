/*
 * Item that links two clicked block faces. On the server, the first click stores the clicked
 * position and face in the stack's custom data. A second click asks the network saved data to
 * connect the two endpoints. On success it mirrors the link into both block entities, syncs
 * clients and clears the stored joint; on failure the second click becomes the new stored joint.
 * The stored joint also drives foil and an extra tooltip line.
 */
package com.sollatra.mod.cvjoint;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * Handle item for connecting two CV joints by clicking their faces in turn.
 * While a first joint is stored, the item shows foil and an extra tooltip line.
 */
public class CvJointItem extends Item {
	private static final String TAG_X = "SollaTraX";
	private static final String TAG_Y = "SollaTraY";
	private static final String TAG_Z = "SollaTraZ";
	private static final String TAG_FACE = "SollaTraFace";

	public CvJointItem(Properties properties) {
		super(properties);
	}

	public InteractionResult useOn(UseOnContext context) {
		var stack = context.getItemInHand();
		// The client reports success without touching the stack; all stored-joint changes happen
		// server side.
		if (context.getLevel().isClientSide)
			return InteractionResult.SUCCESS;

		var clickedEndpoint = new CvJointNetworkSavedData.Endpoint(
				context.getClickedPos().immutable(),
				context.getClickedFace());

		var firstJoint = getStoredJoint(stack);
		if (firstJoint == null) {
			storeJoint(stack, clickedEndpoint);
			return InteractionResult.SUCCESS;
		}

		// A refused connection, such as the same face clicked twice, restarts selection from the
		// newly clicked face rather than keeping the first one.
		if (tryConnect(context.getLevel(), firstJoint, clickedEndpoint))
			clearStoredJoint(stack);
		else 
			storeJoint(stack, clickedEndpoint);

		return InteractionResult.SUCCESS;
	}

	@Override
	public boolean isFoil(ItemStack stack) {
		return super.isFoil(stack) || getStoredJoint(stack) != null;
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
		if (getStoredJoint(stack) != null)
			tooltip.add(Component.translatable("item.sollatra.sollatra.connect").withStyle(ChatFormatting.AQUA));
		super.appendHoverText(stack, context, tooltip, flag);
	}

	private static boolean tryConnect(Level level, CvJointNetworkSavedData.Endpoint firstJoint,
			CvJointNetworkSavedData.Endpoint secondJoint) {
		if (!(level instanceof ServerLevel serverLevel) || firstJoint.equals(secondJoint))
			return false;
		// Built up front but only stored into block entities once connect has succeeded.
		var connection = new CvJointNetworkSavedData.Connection(firstJoint, secondJoint);
		if (!CvJointNetworkSavedData.get(serverLevel).connect(firstJoint, secondJoint))
			return false;
		CvJointBlockEntityData.storeConnection(serverLevel, connection);
		CvJointNetworkEvents.syncClients(serverLevel);
		return true;
	}

	private static CvJointNetworkSavedData.Endpoint getStoredJoint(ItemStack stack) {
		CompoundTag tag = getCustomTag(stack);
		// All four keys are required; partial data counts as no stored joint.
		if (!tag.contains(TAG_X) || !tag.contains(TAG_Y) || !tag.contains(TAG_Z) || !tag.contains(TAG_FACE))
			return null;
		return new CvJointNetworkSavedData.Endpoint(
				new BlockPos(tag.getInt(TAG_X), tag.getInt(TAG_Y), tag.getInt(TAG_Z)),
				Direction.from3DDataValue(tag.getInt(TAG_FACE)));
	}

	private static void storeJoint(ItemStack stack, CvJointNetworkSavedData.Endpoint endpoint) {
		CompoundTag tag = getCustomTag(stack);
		tag.putInt(TAG_X, endpoint.pos().getX());
		tag.putInt(TAG_Y, endpoint.pos().getY());
		tag.putInt(TAG_Z, endpoint.pos().getZ());
		tag.putInt(TAG_FACE, endpoint.face().get3DDataValue());
		// The tag is a copy, so edits only reach the stack through this set call.
		stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
	}

	private static void clearStoredJoint(ItemStack stack) {
		CompoundTag tag = getCustomTag(stack);
		tag.remove(TAG_X);
		tag.remove(TAG_Y);
		tag.remove(TAG_Z);
		tag.remove(TAG_FACE);
		// Drops the component when these were its only keys, so the stack carries no empty custom
		// data.
		if (tag.isEmpty())
			stack.remove(DataComponents.CUSTOM_DATA);
		else
			stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
	}

	private static CompoundTag getCustomTag(ItemStack stack) {
		// copyTag returns a copy, which lets callers edit it freely before writing it back.
		return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
	}

}
