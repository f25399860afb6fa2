/*
 * Lets a held item link two block faces into a fluid connection in two clicks. The first
 * server-side click on a face records its position and face in the stack's custom data. While that
 * record exists the item glints and shows an extra tooltip line. The next click tries to register
 * a connection between the recorded face and the clicked face in the level's saved network data.
 * On success the record is cleared; otherwise the clicked face replaces it as the new starting
 * point.
 */
package com.sollatra.mod.pipeline;

import com.sollatra.mod.pipeline.WirelessPipelineNetworkSavedData.Endpoint;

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

public class WirelessPipelineItem extends Item {
    /**
     * Keys under which the pending endpoint is kept in the stack's custom data tag; getStored
     * counts the record as present only when all four exist.
     */
    private static final String TAG_X = "WirelessPipelineX";
    private static final String TAG_Y = "WirelessPipelineY";
    private static final String TAG_Z = "WirelessPipelineZ";
    private static final String TAG_FACE = "WirelessPipelineFace";

    public WirelessPipelineItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        ItemStack stack = context.getItemInHand();
        // The client only reports success, and all stored state and connections change on the
        // server.
        if (context.getLevel().isClientSide) {
            return InteractionResult.SUCCESS;
        }

        Endpoint clicked = new Endpoint(context.getClickedPos().immutable(), context.getClickedFace());
        Endpoint stored = getStored(stack);
        // This is the first click: nothing is pending, so this face becomes the start of a link.
        if (stored == null) {
            store(stack, clicked);
            return InteractionResult.SUCCESS;
        }

        // On failure the clicked endpoint becomes the new starting point
        if (tryConnect(context.getLevel(), stored, clicked)) {
            clearStored(stack);
        } else {
            store(stack, clicked);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Glints while a first endpoint is pending, that is between the first and the second
        // click.
        return super.isFoil(stack) || getStored(stack) != null;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        if (getStored(stack) != null) {
            tooltip.add(Component.translatable("item.sollatra.wirelesspipeline.connect").withStyle(ChatFormatting.GOLD));
        }
        super.appendHoverText(stack, context, tooltip, flag);
    }

    private static boolean tryConnect(Level level, Endpoint stored, Endpoint clicked) {
        // Connections live in per-level saved data, which is fetched only from a server level.
        if (!(level instanceof ServerLevel serverLevel)) {
            return false;
        }
        // Clicking the same face twice is refused, so useOn re-stores that face and the record
        // stays pending.
        if (stored.equals(clicked)) {
            return false;
        }

        WirelessPipelineNetworkSavedData.Connection connection = new WirelessPipelineNetworkSavedData.Connection(stored, clicked);
        // connect also refuses a pair that is already linked, in either order.
        if (!WirelessPipelineNetworkSavedData.get(serverLevel).connect(stored, clicked)) {
            return false;
        }

        // Once the link is registered, it is recorded in block entity data. Capability caches at
        // both faces and at the blocks they point at are then invalidated, and every player in the
        // dimension gets the new endpoint list.
        WirelessPipelineBlockEntityData.storeConnection(serverLevel, connection);
        WirelessPipelineNetworkEvents.invalidateEndpoint(serverLevel, stored);
        WirelessPipelineNetworkEvents.invalidateEndpoint(serverLevel, clicked);
        WirelessPipelineNetworkEvents.syncClients(serverLevel);
        return true;
    }

    private static Endpoint getStored(ItemStack stack) {
        CompoundTag tag = getCustomTag(stack);
        if (!tag.contains(TAG_X) || !tag.contains(TAG_Y) || !tag.contains(TAG_Z) || !tag.contains(TAG_FACE)) {
            return null;
        }
        return new Endpoint(new BlockPos(tag.getInt(TAG_X), tag.getInt(TAG_Y), tag.getInt(TAG_Z)), Direction.from3DDataValue(tag.getInt(TAG_FACE)));
    }

    private static void store(ItemStack stack, Endpoint endpoint) {
        CompoundTag tag = getCustomTag(stack);
        tag.putInt(TAG_X, endpoint.pos().getX());
        tag.putInt(TAG_Y, endpoint.pos().getY());
        tag.putInt(TAG_Z, endpoint.pos().getZ());
        tag.putInt(TAG_FACE, endpoint.face().get3DDataValue());
        // getCustomTag hands back a copy, so these edits take effect only once the component is
        // set again.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    private static void clearStored(ItemStack stack) {
        CompoundTag tag = getCustomTag(stack);
        tag.remove(TAG_X);
        tag.remove(TAG_Y);
        tag.remove(TAG_Z);
        tag.remove(TAG_FACE);
        // Drops the component entirely when no other keys remain, so a finished link leaves no
        // empty custom data behind.
        if (tag.isEmpty()) {
            stack.remove(DataComponents.CUSTOM_DATA);
        } else {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }

    private static CompoundTag getCustomTag(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }
}
