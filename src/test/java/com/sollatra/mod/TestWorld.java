package com.sollatra.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.simpleRelays.ShaftBlock;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

/** A level with one player, in a game that has loaded the mod, played as the tests need it. */
public final class TestWorld {
    static {
        ModLoader.load(SollaTra.class);
    }

    public final ServerLevel level;
    public final ServerPlayer player;

    public TestWorld() {
        this(new ServerLevel());
    }

    public TestWorld(ServerLevel level) {
        this.level = level;
        this.player = new ServerPlayer(level);
        level.addNewPlayer(player);
    }

    public static Item item(String id) {
        return BuiltInRegistries.ITEM.get(SollaTra.asResource(id));
    }

    public KineticBlockEntity shaft(BlockPos pos, Direction.Axis axis) {
        level.setBlockAndUpdate(pos, AllBlocks.SHAFT.defaultBlockState().setValue(ShaftBlock.AXIS, axis));
        return (KineticBlockEntity) level.getBlockEntity(pos);
    }

    public FluidTank tank(BlockPos pos, int water) {
        level.setBlockAndUpdate(pos, AllBlocks.FLUID_TANK.defaultBlockState());
        FluidTank tank = ((FluidTankBlockEntity) level.getBlockEntity(pos)).getTankInventory();
        tank.fill(new FluidStack(Fluids.WATER, water), IFluidHandler.FluidAction.EXECUTE);
        return tank;
    }

    /** Puts a new stack of the item in the main hand. */
    public ItemStack hold(Item item) {
        ItemStack stack = new ItemStack(item);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    /** The player uses the held stack on a block face. */
    public void use(BlockPos pos, Direction face) {
        player.getMainHandItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit(pos, face)));
    }

    /** The player uses a new stack of the tool on one face, then on the other. */
    public ItemStack link(String tool, BlockPos a, Direction faceA, BlockPos b, Direction faceB) {
        ItemStack stack = hold(item(tool));
        use(a, faceA);
        use(b, faceB);
        return stack;
    }

    /** Shears used on a face, as the game posts it; the event is returned to read its outcome. */
    public PlayerInteractEvent.RightClickBlock shear(BlockPos pos, Direction face) {
        hold(Items.SHEARS);
        return post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos, hit(pos, face)));
    }

    public void tick() {
        post(new LevelTickEvent.Post(() -> true, level));
    }

    public void loadChunk(BlockPos pos) {
        post(new ChunkEvent.Load(level.getChunkAt(pos), false));
    }

    public void place(BlockPos pos) {
        post(new BlockEvent.EntityPlaceEvent(level, pos, level.getBlockState(pos), player));
    }

    /**
     * The world saved and opened again: a new level whose data storage holds this one's saved data,
     * or none, and whose blocks at the given positions came back with their saved tags.
     */
    public TestWorld reopen(boolean keepSavedData, BlockPos... positions) {
        CompoundTag saved = keepSavedData ? level.getDataStorage().save() : new CompoundTag();
        TestWorld copy = new TestWorld(new ServerLevel(new DimensionDataStorage(saved, null)));
        for (BlockPos pos : positions) {
            copy.level.setBlockAndUpdate(pos, level.getBlockState(pos));
            BlockEntity old = level.getBlockEntity(pos);
            if (old != null) {
                copy.level.getBlockEntity(pos).loadWithComponents(old.saveWithoutMetadata(null), null);
            }
        }
        return copy;
    }

    /** The first line the stack's item adds to its tooltip, or null. */
    public static Component tooltipLine(ItemStack stack) {
        List<Component> tooltip = new ArrayList<>();
        stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, tooltip, TooltipFlag.NORMAL);
        return tooltip.isEmpty() ? null : tooltip.get(0);
    }

    /** The renderer that the mod registered for the type. */
    @SuppressWarnings("unchecked")
    public static <T extends BlockEntity> BlockEntityRenderer<T> renderer(BlockEntityType<T> type) {
        return (BlockEntityRenderer<T>) BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context()).get(type);
    }

    /** Lines come as pairs of vertices; both take their line's direction, of unit length, as normal. */
    public static void assertNormalsAlongLines(List<BufferBuilder.Vertex> vertices) {
        for (int i = 0; i < vertices.size(); i += 2) {
            BufferBuilder.Vertex start = vertices.get(i);
            BufferBuilder.Vertex end = vertices.get(i + 1);
            float[] direction = {end.x - start.x, end.y - start.y, end.z - start.z};
            float length = (float) Math.sqrt(direction[0] * direction[0] + direction[1] * direction[1] + direction[2] * direction[2]);
            for (int axis = 0; axis < 3; axis++) {
                assertEquals(direction[axis] / length, start.normal[axis], 1e-4f);
                assertEquals(direction[axis] / length, end.normal[axis], 1e-4f);
            }
        }
    }

    public static <E extends Event> E post(E event) {
        return NeoForge.EVENT_BUS.post(event);
    }

    private static BlockHitResult hit(BlockPos pos, Direction face) {
        return new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5), face, pos, false);
    }
}
