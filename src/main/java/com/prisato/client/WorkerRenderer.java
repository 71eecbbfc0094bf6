package com.prisato.client;

import com.prisato.entity.WorkerEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

/** A worker looks like a player (the default skin) and shows the tool in its hand. */
public class WorkerRenderer extends HumanoidMobRenderer<WorkerEntity, PlayerModel<WorkerEntity>> {

    private static final ResourceLocation SKIN =
            ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png");

    public WorkerRenderer(EntityRendererProvider.Context ctx) {
        // HumanoidMobRenderer adds the held-item, head and elytra layers itself.
        super(ctx, new PlayerModel<>(ctx.bakeLayer(ModelLayers.PLAYER), false), 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(WorkerEntity worker) {
        return SKIN;
    }
}
