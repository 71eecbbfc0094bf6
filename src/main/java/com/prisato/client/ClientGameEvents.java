/*
 * Hooks client events to drive the design and RTS state kept in BlueprintClient and RtsClient.
 * Each client tick opens a deferred design screen, repeats the design hint and reopens the RTS
 * screen after a pending return, each only while no other screen is up. During level rendering it
 * draws the placement preview as translucent block models at the hovered spot, and logging out
 * resets both state holders.
 */
package com.prisato.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/** Client tick, render and logout hooks for design mode and the RTS screen. */
@EventBusSubscriber(modid = "prisato", value = Dist.CLIENT)
public class ClientGameEvents {

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();

        // While designing: open the deferred design menu once no screen is up, and
        // periodically show the design hint.
        if (BlueprintClient.designing() && mc.player != null) {
            // The && skips the consume call while a screen is showing, so the open request waits
            // instead of being used up.
            if (mc.screen == null && BlueprintClient.consumeOpenDesignMenu()) {
                mc.setScreen(new DesignScreen());
            }
            // Every 80 ticks, about four seconds at 20 ticks per second, the hint is shown again
            // with the design name.
            if (mc.player.tickCount % 80 == 0 && mc.screen == null) {
                mc.gui.setOverlayMessage(Component.translatable("message.prisato.design_hint",
                        BlueprintClient.designName()), false);
            }
        }

        // Pending return: reopen the RTS screen once no other screen is open.
        if (RtsClient.returnPending() && mc.screen == null) {
            // The flag is cleared before the active check, so a return that arrives after RTS mode
            // has ended is dropped.
            RtsClient.clearReturn();
            if (RtsClient.isActive()) {
                mc.setScreen(new RtsScreen());
            }
        }
    }

    /** Every side of a block model plus its unculled quads (the null side). */
    private static final Direction[] SIDES = Arrays.copyOf(Direction.values(), 7);

    /** The see-through hologram of the blueprint being placed, where it will be built. */
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires for several stages, so drawing only after particles gives one preview
        // per frame, and only in place mode with ghost blocks enabled.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || !RtsClient.isActive()
                || RtsClient.mode() != RtsClient.Mode.PLACE || !RtsClient.ghostBlocks()) return;
        BlockPos spot = RtsClient.placeHover();
        List<GhostClient.Ghost> ghosts = GhostClient.blocks(RtsClient.placeRotation());
        if (spot == null || ghosts.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        // Ghost positions are offsets from this origin, taken from the list for the current
        // placement rotation.
        BlockPos origin = RtsClient.placeOrigin(spot);
        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer out = buffers.getBuffer(RenderType.translucent());
        RandomSource random = RandomSource.create();
        for (GhostClient.Ghost ghost : ghosts) {
            BakedModel model = mc.getBlockRenderer().getBlockModel(ghost.state());
            BlockPos at = origin.offset(ghost.pos());
            pose.pushPose();
            // The pose stack is camera-relative, so each block is translated by its world position
            // minus the camera position.
            pose.translate(at.getX() - cam.x, at.getY() - cam.y, at.getZ() - cam.z);
            for (Direction side : SIDES) {
                // Reseeding for each side makes models with random variants pick the same quads
                // every frame, so the preview does not flicker.
                random.setSeed(42L);
                for (BakedQuad quad : model.getQuads(ghost.state(), side, random)) {
                    // Tints every quad light blue at 45% alpha and draws it fully lit, regardless
                    // of world light.
                    out.putBulkData(pose.last(), quad, 0.8F, 0.9F, 1.0F, 0.45F, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
                }
            }
            pose.popPose();
        }
        // Flushes the translucent batch right away so the preview is drawn within this stage.
        buffers.endBatch(RenderType.translucent());
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clears client state so nothing carries over into the next world or server.
        RtsClient.reset();
        BlueprintClient.reset();
    }
}
