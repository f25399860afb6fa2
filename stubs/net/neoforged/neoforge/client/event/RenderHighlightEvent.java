// Stand-in of NeoForge for this project: fired while the outline of the targeted block is drawn.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.Event;

public abstract class RenderHighlightEvent extends Event {
    private final Camera camera;
    private final PoseStack poseStack;
    private final MultiBufferSource multiBufferSource;

    protected RenderHighlightEvent(Camera camera, PoseStack poseStack, MultiBufferSource multiBufferSource) {
        this.camera = camera;
        this.poseStack = poseStack;
        this.multiBufferSource = multiBufferSource;
    }

    public Camera getCamera() {
        return camera;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    public MultiBufferSource getMultiBufferSource() {
        return multiBufferSource;
    }

    public static class Block extends RenderHighlightEvent {
        /**
         * The target is dropped, so there is no getTarget as in NeoForge, and this event cannot be
         * canceled here, unlike NeoForge's.
         */
        public Block(BlockHitResult target, Camera camera, PoseStack poseStack, MultiBufferSource multiBufferSource) {
            super(camera, poseStack, multiBufferSource);
        }
    }
}
