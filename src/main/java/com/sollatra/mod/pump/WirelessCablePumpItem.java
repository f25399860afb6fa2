/*
 * Item that links two block faces in two clicks. On the server, the first use stores the clicked
 * position and face in the stack's custom data, and the next use tries to register a connection
 * from that stored endpoint to the new one in the level's saved network data. On success the
 * stored endpoint is cleared, the link is also written to the blocks at both ends, and clients in
 * the dimension get the new endpoint list. On failure the second click becomes the new stored
 * endpoint. A stack holding an endpoint glints and shows an extra tooltip line.
 */
package com.sollatra.mod.pump;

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

public class WirelessCablePumpItem extends Item {
    /**
     * Keys for the pending endpoint in the stack's custom data; getStored treats the endpoint as
     * present only when all four keys exist.
     */
    private static final String TAG_X = "WirelessCablePumpX";
    private static final String TAG_Y = "WirelessCablePumpY";
    private static final String TAG_Z = "WirelessCablePumpZ";
    private static final String TAG_FACE = "WirelessCablePumpFace";

    public WirelessCablePumpItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        ItemStack stack = context.getItemInHand();
        // The client only reports success; storing and linking happen on the server, whose stack
        // changes reach the client.
        if (context.getLevel().isClientSide) {
            return InteractionResult.SUCCESS;
        }

        WirelessCablePumpNetworkSavedData.Endpoint clicked = new WirelessCablePumpNetworkSavedData.Endpoint(context.getClickedPos().immutable(), context.getClickedFace());
        WirelessCablePumpNetworkSavedData.Endpoint first = getStored(stack);
        if (first == null) {
            store(stack, clicked);
            return InteractionResult.SUCCESS;
        }

        // A failed link, from the same face twice or an existing pair, makes the second click the
        // new pending endpoint, so the player can start over from there.
        if (tryConnect(context.getLevel(), first, clicked)) {
            clearStored(stack);
        } else {
            store(stack, clicked);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // The glint marks a stack waiting for its second click.
        return super.isFoil(stack) || getStored(stack) != null;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        if (getStored(stack) != null) {
            tooltip.add(Component.translatable("item.sollatra.wirelesscablepump.connect").withStyle(ChatFormatting.AQUA));
        }
        super.appendHoverText(stack, context, tooltip, flag);
    }

    private static boolean tryConnect(Level level, WirelessCablePumpNetworkSavedData.Endpoint first, WirelessCablePumpNetworkSavedData.Endpoint second) {
        // Clicking the same block face twice is refused here before the saved data is touched.
        if (!(level instanceof ServerLevel serverLevel) || first.equals(second)) {
            return false;
        }

        // Built before connect so the same pair can be handed to the block-side store once the
        // saved data accepts it.
        WirelessCablePumpNetworkSavedData.Connection connection = new WirelessCablePumpNetworkSavedData.Connection(first, second);
        if (!WirelessCablePumpNetworkSavedData.get(serverLevel).connect(first, second)) {
            return false;
        }

        // Both ends' blocks keep the link too, so it can be restored from them. Clients get the new
        // endpoint list right after a successful link.
        WirelessCablePumpBlockEntityData.storeConnection(serverLevel, connection);
        WirelessCablePumpNetworkEvents.syncClients(serverLevel);
        return true;
    }

    private static WirelessCablePumpNetworkSavedData.Endpoint getStored(ItemStack stack) {
        CompoundTag tag = getCustomTag(stack);
        // A stack missing any one key counts as empty rather than reading that coordinate as 0.
        if (!tag.contains(TAG_X) || !tag.contains(TAG_Y) || !tag.contains(TAG_Z) || !tag.contains(TAG_FACE)) {
            return null;
        }
        return new WirelessCablePumpNetworkSavedData.Endpoint(
            new BlockPos(tag.getInt(TAG_X), tag.getInt(TAG_Y), tag.getInt(TAG_Z)),
            Direction.from3DDataValue(tag.getInt(TAG_FACE))
        );
    }

    private static void store(ItemStack stack, WirelessCablePumpNetworkSavedData.Endpoint endpoint) {
        CompoundTag tag = getCustomTag(stack);
        tag.putInt(TAG_X, endpoint.pos().getX());
        tag.putInt(TAG_Y, endpoint.pos().getY());
        tag.putInt(TAG_Z, endpoint.pos().getZ());
        tag.putInt(TAG_FACE, endpoint.face().get3DDataValue());
        // The tag from getCustomTag is a copy, so changes only take effect once set back on the
        // stack.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    private static void clearStored(ItemStack stack) {
        CompoundTag tag = getCustomTag(stack);
        tag.remove(TAG_X);
        tag.remove(TAG_Y);
        tag.remove(TAG_Z);
        tag.remove(TAG_FACE);
        // Dropping the component when nothing else is left keeps an emptied stack equal to a fresh
        // one instead of carrying an empty custom-data tag.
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
