/*
 * Implements a two-click linking tool. The first use on a block face saves that face's position
 * and direction in the stack's custom data. The second use tries to link the saved endpoint to the
 * newly clicked one. A successful link is recorded in the level's saved data and at both block
 * entities, clients are resynced and the saved endpoint is cleared; a failed one replaces the
 * saved endpoint with the clicked face. The saved endpoint also turns on the enchantment glint and
 * a tooltip line.
 */
package com.sollatra.mod.cvjoint.oneway;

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

public class OneWayCvJointItem extends Item
{
    /**
     * Custom-data keys for the pending first endpoint; getStoredJoint returns it only when all
     * four are present.
     */
    private static final String TAG_X = "WirelessOneWayCableX";
    private static final String TAG_Y = "WirelessOneWayCableY";
    private static final String TAG_Z = "WirelessOneWayCableZ";
    private static final String TAG_FACE = "WirelessOneWayCableFace";

    public OneWayCvJointItem(Properties properties)
    {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context)
    {
        ItemStack stack = context.getItemInHand();
        // The client only reports success; all state changes happen on the server.
        if (context.getLevel().isClientSide) {
            return InteractionResult.SUCCESS;
        }

        OneWayCvJointNetworkSavedData.Endpoint clickedEndpoint = new OneWayCvJointNetworkSavedData.Endpoint(context.getClickedPos().immutable(), context.getClickedFace());
        OneWayCvJointNetworkSavedData.Endpoint firstJoint = getStoredJoint(stack);
        if (firstJoint == null) {
            storeJoint(stack, clickedEndpoint);
            return InteractionResult.SUCCESS;
        }

        // On failure, such as clicking the same face twice or a link the saved data rejects, the
        // clicked face becomes the new first endpoint instead of keeping the old one.
        if (tryConnect(context.getLevel(), firstJoint, clickedEndpoint)) {
            clearStoredJoint(stack);
        } else {
            storeJoint(stack, clickedEndpoint);
        }

        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean isFoil(ItemStack stack)
    {
        return super.isFoil(stack) || getStoredJoint(stack) != null;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag)
    {
        if (getStoredJoint(stack) != null) {
            tooltip.add(Component.translatable("item.sollatra.wirelessonewaycable.connect").withStyle(ChatFormatting.GREEN));
        }

        super.appendHoverText(stack, context, tooltip, flag);
    }

    private static boolean tryConnect(Level level, OneWayCvJointNetworkSavedData.Endpoint firstJoint, OneWayCvJointNetworkSavedData.Endpoint secondJoint)
    {
        if (level instanceof ServerLevel serverLevel && !firstJoint.equals(secondJoint)) {
            // The first clicked endpoint becomes a, and the second becomes b, the end that
            // storeConnection marks as receiving.
            OneWayCvJointNetworkSavedData.Connection connection = new OneWayCvJointNetworkSavedData.Connection(firstJoint, secondJoint);
            if (OneWayCvJointNetworkSavedData.get(serverLevel).connect(firstJoint, secondJoint)) {
                OneWayCvJointBlockEntityData.storeConnection(serverLevel, connection);
                OneWayCvJointNetworkEvents.syncClients(serverLevel);
                return true;
            }
        }

        return false;
    }

    private static OneWayCvJointNetworkSavedData.Endpoint getStoredJoint(ItemStack stack)
    {
        CompoundTag tag = getCustomTag(stack);
        if (!tag.contains(TAG_X) || !tag.contains(TAG_Y) || !tag.contains(TAG_Z) || !tag.contains(TAG_FACE)) {
            return null;
        }

        return new OneWayCvJointNetworkSavedData.Endpoint(
            new BlockPos(tag.getInt(TAG_X), tag.getInt(TAG_Y), tag.getInt(TAG_Z)),
            Direction.from3DDataValue(tag.getInt(TAG_FACE))
        );
    }

    private static void storeJoint(ItemStack stack, OneWayCvJointNetworkSavedData.Endpoint endpoint)
    {
        CompoundTag tag = getCustomTag(stack);
        tag.putInt(TAG_X, endpoint.pos().getX());
        tag.putInt(TAG_Y, endpoint.pos().getY());
        tag.putInt(TAG_Z, endpoint.pos().getZ());
        tag.putInt(TAG_FACE, endpoint.face().get3DDataValue());
        // getCustomTag hands back a copy, so the edited tag must be written back to the stack to
        // take effect.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    private static void clearStoredJoint(ItemStack stack)
    {
        CompoundTag tag = getCustomTag(stack);
        tag.remove(TAG_X);
        tag.remove(TAG_Y);
        tag.remove(TAG_Z);
        tag.remove(TAG_FACE);

        // Other custom data is kept; the component is removed only when no keys remain.
        if (tag.isEmpty()) {
            stack.remove(DataComponents.CUSTOM_DATA);
        } else {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }

    private static CompoundTag getCustomTag(ItemStack stack)
    {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }
}
